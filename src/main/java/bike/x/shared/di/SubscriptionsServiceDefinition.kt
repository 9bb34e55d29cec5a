/*
 * Koin definition that returns a fresh SubscriptionsServiceImpl as SubscriptionsService whenever
 * invoke is called, ignoring both the scope and the parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.SubscriptionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SubscriptionsServiceDefinition : (Scope, ParametersHolder) -> SubscriptionsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SubscriptionsService {
        return SubscriptionsServiceImpl()
    }
}
