package bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike

import androidx.compose.runtime.Composable

import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.JourneysService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.util.toGeoPoint
import bike.x.ui.layout.home.bottomBanner.parkingSpot.BikeTypesLayout

import kotlinx.coroutines.flow.first

import org.koin.compose.koinInject

/**
 * The bike types at the parking spot; starting one starts a journey with a bike of that type,
 * from the current location when it is known, and shows the active journey.
 */
@Composable
fun SelectBikeLayout(
    parkingSpotId: String,
    isBooking: Boolean,
    navigator: ParkingSpotRoutingNavigator,
) {
    val journeysService = koinInject<JourneysService>()
    val locationService = koinInject<LocationService>()

    BikeTypesLayout(
        parkingSpotId = parkingSpotId,
        title = Strings.selectBikeTitle,
        actionTitle = Strings.startJourney,
        navigator = navigator,
    ) { bikes, bikeType ->
        val bike = bikes.first { it.type == bikeType }
        val location = locationService.getKnownLocationOrNull().first()
        journeysService.start(bike, parkingSpotId, location?.toGeoPoint(), bike.parkingSpotId)
        navigator.parent.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
    }
}
