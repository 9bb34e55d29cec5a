package bike.x.shared.viewModels.parkingSpot

import android.net.Uri

import bike.x.shared.models.Strings
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.util.distanceTo

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.hud.BaseHUD
import com.dranoren.kaluga.location.Location
import com.dranoren.kaluga.resources.KalugaImage

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The sheet of one parking spot: its labels, its distance from the current location, the action
 * button and the back and address actions.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class BaseParkingSpotViewModel(
    val parkingSpotId: String,
    val navigator: ParkingSpotRoutingNavigator,
    val alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
) : BaseLifecycleViewModel(alertBuilder, hudBuilder), KoinComponent {

    private val parkingSpotsService: ParkingSpotsService by inject()
    private val externalAppHandler: ExternalAppHandler by inject()
    protected val locationService: LocationService by inject()

    val parkingSpot: Flow<ParkingSpot> = parkingSpotsService.parkingSpot(parkingSpotId)

    /**
     * Whether the current location lies in the spot; null while the location is not known.
     */
    protected val isAtParkingSpot: Flow<Boolean?> = combine(parkingSpot, locationService.currentLocation) { parkingSpot, location ->
        (location as? Location.KnownLocation)?.let(parkingSpot::isInsideGeofence)
    }

    val nameLabel = parkingSpot.map { it.name }.toInitializedObservable("", coroutineScope)
    val addressLabel = parkingSpot.map { it.address }.toInitializedObservable("", coroutineScope)
    val descriptionLabel = parkingSpot.map { it.description }.toInitializedObservable("", coroutineScope)

    /**
     * Null while the current location is not known.
     */
    val distanceLabel = combine(parkingSpot, locationService.currentLocation) { parkingSpot, location ->
        (location as? Location.KnownLocation)?.distanceTo(parkingSpot.location.geopoint)?.let { meters ->
            if (meters < 1000) Strings.distanceMeters.format(meters.toInt())
            else Strings.distanceKilometers.format("%.1f".format(meters / 1000))
        }
    }.toInitializedObservable(null, coroutineScope)

    /**
     * The number of bikes at the spot that the user may take.
     */
    open val bottomLabelText: FlowInitializedObservable<String> = parkingSpot.flatMapLatest { it.bikesFlow }
        .map { Strings.parkingSpotBikesAvailable.format(it.size) }
        .toInitializedObservable("", coroutineScope)

    abstract val actionButton: FlowInitializedObservable<ParkingSpotButton?>

    val isSelectBikeViewVisible = navigator.routingState
        .map { it == ParkingSpotRoutingNavigator.RoutingState.SelectBike }
        .toInitializedObservable(false, coroutineScope)

    val thumbnail: KalugaImage? = Images.marker

    /**
     * Takes a bike from a locker where the spot has lockers and [nextDestination] is
     * SelectBike; else goes to [nextDestination] in the sheet.
     */
    protected suspend fun goToBikes(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        if (parkingSpot.first().hasLockers && nextDestination is ParkingSpotRoutingNavigator.RoutingState.SelectBike) {
            navigator.parent.navigate(HomeRoutingNavigator.RoutingState.SelectBikeFromLocker(parkingSpotId))
        } else {
            navigator.navigate(nextDestination)
        }
    }

    /**
     * Back from a view inside the sheet returns to the sheet; back from the sheet closes it.
     */
    fun onBackPressed() {
        if (navigator.routingState.value == ParkingSpotRoutingNavigator.RoutingState.Root) {
            navigator.parent.navigate(HomeRoutingNavigator.RoutingState.Root)
        } else {
            navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
        }
    }

    /**
     * Opens the spot's location in a maps app.
     */
    fun onAddressPressed() {
        coroutineScope.launch {
            val parkingSpot = parkingSpot.first()
            val point = parkingSpot.location.geopoint
            externalAppHandler.openBrowser("geo:${point.latitude},${point.longitude}?q=${point.latitude},${point.longitude}(${Uri.encode(parkingSpot.name)})")
        }
    }
}
