/*
 * Koin definition that returns a UserAuthServiceMock whose logged-in state is the flag fixed when
 * this factory instance is constructed.
 */
package bike.x.shared.di

import bike.x.shared.mocks.UserAuthServiceMock
import bike.x.shared.service.UserAuthService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MocksUserAuthService(
    private val isLoggedIn: Boolean
) : (Scope, ParametersHolder) -> UserAuthService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UserAuthService = UserAuthServiceMock(isLoggedIn = isLoggedIn)
}
