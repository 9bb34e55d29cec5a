/*
 * Internal Koin definition that creates a new MessagingApi on each invoke call; it is visible only
 * within this module and ignores the scope and parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.api.MessagingApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class MessagingApiDefinition : (Scope, ParametersHolder) -> MessagingApi {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MessagingApi {
        return MessagingApi()
    }
}
