package bike.x.ui.layout.home.bottomBanner.parkingSpot.reservations

import androidx.compose.runtime.Composable

import bike.x.shared.models.Strings
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.ReservationsService
import bike.x.shared.util.PerformActionState
import bike.x.ui.layout.home.bottomBanner.parkingSpot.BikeTypesLayout

import org.koin.compose.koinInject

/**
 * The bike types at the parking spot; reserving one stores a reservation of that type and
 * returns to the parking spot's details, which list it. A failed reservation shows its message.
 */
@Composable
fun CreateReservationsLayout(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator,
) {
    val reservationsService = koinInject<ReservationsService>()

    BikeTypesLayout(
        parkingSpotId = parkingSpotId,
        title = Strings.createReservationsTitle,
        actionTitle = Strings.reserve,
        navigator = navigator,
    ) { _, bikeType ->
        val result = reservationsService.createReservation(parkingSpotId, bikeType)
        if (result is PerformActionState.Failure) throw result.exception
        navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root)
    }
}
