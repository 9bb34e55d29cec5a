/*
 * Koin definition that binds the ParkingSpotsService interface to a new ParkingSpotsServiceImpl,
 * so consumers can resolve the service by its interface type.
 */
package bike.x.shared.di

import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ParkingSpotsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ParkingSpotsServiceDefinition : (Scope, ParametersHolder) -> ParkingSpotsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ParkingSpotsService {
        return ParkingSpotsServiceImpl()
    }
}
