package bike.x.shared.service

import bike.x.shared.service.monitoring.LocationService
import com.dranoren.kaluga.location.known
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Which parking spot the device is at, from the current location and the parking spots'
 * geofences.
 */
class GeoParkingSpotService : KoinComponent {

    private val locationService: LocationService by inject()
    private val parkingSpotsService: ParkingSpotsService by inject()

    /**
     * The first parking spot whose geofence holds the current location. Without a known location
     * the state is [ParkingSpotState.NoGpsSignal].
     */
    val parkingSpotState: Flow<ParkingSpotState>
        get() = locationService.currentLocation.combine(parkingSpotsService.parkingSpots) { location, parkingSpots ->
            val knownLocation = location?.known
            if (knownLocation == null) {
                ParkingSpotState.NoGpsSignal
            } else {
                parkingSpots.firstOrNull { it.isInsideGeofence(knownLocation) }
                    ?.let { ParkingSpotState.ParkingSpotInRange(it) }
                    ?: ParkingSpotState.NoParkingSpotInRange
            }
        }
}
