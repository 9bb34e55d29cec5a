package bike.x.shared.viewModels.map

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.BikesService
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.util.toGeoPoint

import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.location.Location

import dev.gitlive.firebase.firestore.GeoPoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The map of the home screen: a marker per parking spot, selecting one opens its sheet through the
 * home navigator.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MapViewModel(private val navigator: HomeRoutingNavigator) : BaseLifecycleViewModel(), KoinComponent {

    private val parkingSpotsService: ParkingSpotsService by inject()
    private val bikesService: BikesService by inject()
    private val locationService: LocationService by inject()

    val parkingSpots = parkingSpotsService.parkingSpots.toInitializedObservable(emptyList(), coroutineScope)

    /**
     * The bike the map was asked to show, if any.
     */
    private val centeredBikeId = MutableStateFlow<String?>(null)

    /**
     * Where the bike is: its last known location, else its parking spot's.
     */
    private val bikeLocation: Flow<GeoPoint?> = centeredBikeId.flatMapLatest { bikeId ->
        if (bikeId == null) flowOf(null) else bikesService.bikeById(bikeId).flatMapLatest { bike ->
            val lastKnownLocation = bike?.data?.lastKnownLocation
            val parkingSpotId = bike?.parkingSpotId
            when {
                lastKnownLocation != null -> flowOf(lastKnownLocation)
                parkingSpotId != null -> parkingSpotsService.parkingSpot(parkingSpotId).map { it.location.geopoint }
                else -> flowOf(null)
            }
        }
    }

    /**
     * The centre of the map: the bike it was asked to show, else the current location; null while
     * neither is known.
     */
    val mapCenter = combine(bikeLocation, locationService.currentLocation) { bikeLocation, location ->
        bikeLocation ?: (location as? Location.KnownLocation)?.toGeoPoint()
    }.toInitializedObservable(null, coroutineScope)

    val mapZoom = centeredBikeId
        .map { if (it != null) BIKE_ZOOM else DEFAULT_ZOOM }
        .toInitializedObservable(DEFAULT_ZOOM, coroutineScope)

    fun onParkingSpotSelected(parkingSpotId: String) {
        navigator.navigate(HomeRoutingNavigator.RoutingState.ParkingSpot(parkingSpotId))
    }

    /**
     * Closes the sheet of the selected parking spot; other routes stay.
     */
    fun onParkingSpotDeselected() {
        if (navigator.routingState.value is HomeRoutingNavigator.RoutingState.ParkingSpot) {
            navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
        }
    }

    /**
     * Centres the map on the bike and zooms in on it.
     */
    fun adjustMapZoomAndCenterOnBike(bikeId: String) {
        centeredBikeId.value = bikeId
    }

    /**
     * The location is followed while the map is shown.
     */
    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        locationService.start(scope)
    }

    private companion object {
        const val DEFAULT_ZOOM = 14f
        const val BIKE_ZOOM = 17f
    }
}
