/*
 * Koin definition that returns a new ReservationsServiceImpl, typed as ReservationsService, each
 * time invoke runs, taking nothing from the scope or parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.ReservationsService
import bike.x.shared.service.ReservationsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ReservationsServiceDefinition : (Scope, ParametersHolder) -> ReservationsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ReservationsService {
        return ReservationsServiceImpl()
    }
}
