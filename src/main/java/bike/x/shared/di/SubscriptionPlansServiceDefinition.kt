/*
 * Koin definition that binds SubscriptionPlansService to a newly created
 * SubscriptionPlansServiceImpl on each invoke call, with no scope lookups or parameters involved.
 */
package bike.x.shared.di

import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionPlansServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SubscriptionPlansServiceDefinition : (Scope, ParametersHolder) -> SubscriptionPlansService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SubscriptionPlansService {
        return SubscriptionPlansServiceImpl()
    }
}
