package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The navigator inside a parking spot's sheet; its parent is the home navigator.
 */
class ParkingSpotRoutingNavigator(initialState: RoutingState = RoutingState.Root) :
    RoutingNavigator<ParkingSpotRoutingNavigator.RoutingState>, KoinComponent {

    sealed class RoutingState(val route: String) {
        object Root : RoutingState("Root")
        object SelectBike : RoutingState("SelectBike")
        object CreateReservations : RoutingState("CreateReservations")
    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(initialState)

    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
