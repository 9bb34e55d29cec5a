/*
 * Koin definition that returns a new LocationServiceMock as the LocationService on each invocation
 * and reads neither the scope nor the parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.LocationServiceMock
import bike.x.shared.service.monitoring.LocationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksLocationService : (Scope, ParametersHolder) -> LocationService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LocationService =
        LocationServiceMock()
}
