/*
 * Koin definition that returns a new ReservationsServiceMock as the ReservationsService on each
 * invocation and reads neither the scope nor the parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.ReservationsServiceMock
import bike.x.shared.service.ReservationsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksReservationsService : (Scope, ParametersHolder) -> ReservationsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ReservationsService =
        ReservationsServiceMock()
}
