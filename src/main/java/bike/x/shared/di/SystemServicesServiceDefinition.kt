/*
 * Koin definition that maps SystemServicesService to a new SystemServicesServiceImpl on every
 * invoke call; neither the scope nor the parameters are read.
 */
package bike.x.shared.di

import bike.x.shared.service.SystemServicesService
import bike.x.shared.service.SystemServicesServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class SystemServicesServiceDefinition : (Scope, ParametersHolder) -> SystemServicesService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SystemServicesService {
        return SystemServicesServiceImpl()
    }
}
