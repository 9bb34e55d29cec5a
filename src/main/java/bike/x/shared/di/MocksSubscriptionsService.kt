/*
 * Koin definition that builds a SubscriptionsServiceMock from a dependency registered under the
 * qualifier named "SubscriptionsSymbol".
 */
package bike.x.shared.di

import bike.x.shared.mocks.SubscriptionsServiceMock
import bike.x.shared.service.SubscriptionsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object MocksSubscriptionsService : (Scope, ParametersHolder) -> SubscriptionsService {
    /**
     * The lookup runs on every invoke, so that named definition must exist in the same Koin graph,
     * or scope.get throws instead of returning.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SubscriptionsService {
        // The list type is inferred from the mock's constructor parameter
        return SubscriptionsServiceMock(scope.get(named("SubscriptionsSymbol")))
    }
}
