/*
 * Stateless singleton object acting as the Koin definition that maps PermissionsService to a new
 * PermissionsServiceImpl on each invoke call.
 */
package bike.x.shared.di

import bike.x.shared.service.monitoring.PermissionsService
import bike.x.shared.service.monitoring.PermissionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PermissionsServiceDefinition : (Scope, ParametersHolder) -> PermissionsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PermissionsService {
        return PermissionsServiceImpl()
    }
}
