/*
 * Koin definition that ignores the scope and parameters it receives and returns a new
 * SubscriptionPlansServiceMock as the SubscriptionPlansService on each invocation.
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionPlansServiceMock
import bike.x.shared.service.SubscriptionPlansService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksSubscriptionPlansService : (Scope, ParametersHolder) -> SubscriptionPlansService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SubscriptionPlansService =
        SubscriptionPlansServiceMock()
}
