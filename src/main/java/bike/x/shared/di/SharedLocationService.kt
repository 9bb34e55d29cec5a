/*
 * Koin definition that assembles LocationServiceImpl from a LocationPermission and a Float minimum
 * update distance, both resolved from the current Koin scope on each invocation.
 */
package bike.x.shared.di

import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.service.monitoring.LocationServiceImpl
import com.dranoren.kaluga.permissions.location.LocationPermission
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SharedLocationService : (Scope, ParametersHolder) -> LocationService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LocationService {
        val locationPermission = scope.get<LocationPermission>()
        // The Float is looked up by the MIN_LOCATION_UPDATE_DISTANCE qualifier, because the bare
        // Float type alone cannot pick out this value.
        val minLocationUpdateDistance = scope.get<Float>(MIN_LOCATION_UPDATE_DISTANCE)

        return LocationServiceImpl(locationPermission, minLocationUpdateDistance)
    }
}
