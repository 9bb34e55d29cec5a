/*
 * Koin definition that returns the concrete SystemServicesServiceImpl, not a mock class, and reads
 * neither the scope nor the parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.SystemServicesService
import bike.x.shared.service.SystemServicesServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksSystemServicesService: (Scope, ParametersHolder) -> SystemServicesService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SystemServicesService = SystemServicesServiceImpl()
}
