/*
 * Tracks which screen a parking spot's sheet shows, starting at the given state or Root; the
 * interface's navigate records the state being left in previousRoutingState.
 */
package bike.x.shared.navigation

import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The navigator inside a parking spot's sheet; its parent is the home navigator.
 */
class ParkingSpotRoutingNavigator(initialState: RoutingState = RoutingState.Root) :
    RoutingNavigator<ParkingSpotRoutingNavigator.RoutingState>, KoinComponent {

    sealed class RoutingState {
        object Root : RoutingState()
        object SelectBike : RoutingState()
        object CreateReservations : RoutingState()
    }

    /**
     * Resolved lazily from Koin on first use.
     */
    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(initialState)

    /**
     * Null until the first navigate call.
     */
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
