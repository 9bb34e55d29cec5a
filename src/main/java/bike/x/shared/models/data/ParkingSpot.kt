/*
 * Wraps a stored parking spot record, exposing its fields plus live flows of bikes and
 * reservations at this spot. Services are injected through Koin. bikesFlow merges the bikes at the
 * spot with the auth state, so signed-in users see only the bike types their subscriptions allow
 * here. The geofence and beacon checks compare a device position or scanned beacon IDs against the
 * spot's location.
 */
package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.BikesService
import bike.x.shared.service.ReservationsService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.distanceTo
import com.dranoren.kaluga.location.Location
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A class that contains all information about a [ParkingSpotData]
 * @property data the [ParkingSpotData] that is represented by this class
 */
class ParkingSpot(
    val data: ParkingSpotData
) : KoinComponent {
    private val bikesService: BikesService by inject()
    private val reservationsService: ReservationsService by inject()
    private val subscriptionsService: SubscriptionsService by inject()
    private val userAuthService: UserAuthService by inject()

    private val beaconIds = data.location.beaconIds ?: emptyList()
    val poolRef = data.pool
    val poolId = data.pool?.id
    val address = data.address
    val backToOne = data.backToOne
    val description = data.description
    val chargingTimeout = data.chargingMaxDelaySeconds
    val hasAvailableChargingStation = data.hasAvailableChargingStation
    /**
     * The `!!` throws at construction if documentID is null, and every flow below is keyed on this
     * id.
     */
    val uid = data.documentID!!
    val name = data.name
    val location = data.location
    val hasAssignedBeacons = beaconIds.isNotEmpty()
    val requiresBikeCharging = data.requiresBikeCharging
    val hasLockers = data.hasLockers
    val bikesFlow = bikesService.bikesAtParkingSpot(uid).combine(userAuthService.authUserState) { bikes, authState ->
        when (authState) {
            is AuthUserState.LoggedIn -> {
                // Only the first emission of allowed types is read on each combine; if that flow
                // emits nothing, accessibleTypes is null and the filter yields an empty list.
                val accessibleTypes = subscriptionsService.bikeTypesAtParkingSpot(uid).firstOrNull()
                bikes.filter { accessibleTypes?.contains(it.type) == true }
            }
            // Signed-out users see every bike at the spot.
            AuthUserState.NotLoggedIn -> bikes
        }

    }
    /**
     * mapLatest drops an unfinished count when a newer bike list arrives.
     */
    fun bikeCountForType(bikeType: BikeType) = bikesFlow.mapLatest { it.countType(bikeType) }
    /**
     * The check is strict, so a distance exactly equal to arrivalRadius counts as outside.
     */
    fun isInsideGeofence(knownLocation: Location.KnownLocation) =
        knownLocation.distanceTo(location.geopoint) < location.arrivalRadius

    /**
     * Returns the IDs found in both lists, which is empty when the spot has no beacons.
     */
    fun intersectBeacons(foundBeacons: List<String>) =
        beaconIds.intersect(foundBeacons.toSet())

    val userReservations = reservationsService.userReservationsAt(uid)
    val parkingSpotReservations = reservationsService.reservationsAt(uid)

    override fun toString() = "${super.toString()} (id: $uid name: $name pool: ${poolRef?.path} isBackToOne: $backToOne)"
}
