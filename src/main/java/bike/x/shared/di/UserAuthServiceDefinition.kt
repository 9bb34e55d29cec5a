/*
 * Koin definition that creates a new UserAuthServiceImpl, typed as UserAuthService, on each invoke
 * call, ignoring the scope and the parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.UserAuthService
import bike.x.shared.service.UserAuthServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UserAuthServiceDefinition : (Scope, ParametersHolder) -> UserAuthService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): UserAuthService {
        return UserAuthServiceImpl()
    }
}
