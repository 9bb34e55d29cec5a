/*
 * Koin definition that returns a newly built UsersServiceImpl as UsersService each time invoke
 * runs, using neither the scope nor the parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.UsersService
import bike.x.shared.service.UsersServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UsersServiceDefinition : (Scope, ParametersHolder) -> UsersService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UsersService {
        return UsersServiceImpl()
    }
}
