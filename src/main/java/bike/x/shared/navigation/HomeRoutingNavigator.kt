/*
 * Holds the home flow's navigation state as a closed set of destinations, each tagged with a route
 * string, some also carrying the ids or journey data the screen needs. The navigator exposes the
 * current state and the previous one as mutable state flows, starting at Root and null, so
 * collectors see each newly assigned value. It is the root navigator and has no parent.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.JourneyInfo
import kotlinx.coroutines.flow.MutableStateFlow

class HomeRoutingNavigator :
    RoutingNavigator<HomeRoutingNavigator.RoutingState> {

    /**
     * The private constructor keeps the set of states closed. The route is fixed per kind, so two
     * ParkingSpot states with different ids both report "ParkingSpotView"; only their fields tell
     * them apart.
     */
    sealed class RoutingState private constructor(val route: String) {
        object PermissionsRequest : RoutingState("PermissionsRequest")
        object PendingPayment : RoutingState("PendingPayment")
        object Root : RoutingState("Root")
        object SelectAccount : RoutingState("SelectAccount")
        object TermsAndConditionsRequest : RoutingState("TermsAndConditionsRequest")
        object WelcomeScreen : RoutingState("WelcomeScreen")
        object Profile : RoutingState("Profile")
        object Booking : RoutingState("Booking")
        object ActiveJourney : RoutingState("ActiveJourney")
        /**
         * When no start point is given, the parking spot flow opens at its own Root.
         */
        data class ParkingSpot(
            val parkingSpotId: String,
            val initialState: ParkingSpotRoutingNavigator.RoutingState = ParkingSpotRoutingNavigator.RoutingState.Root
        ) : RoutingState("ParkingSpotView")

        data class DamageReport(val journeyInfo: JourneyInfo, val parkingSpotId: String) : RoutingState("DamageReport")
        data class ChargeBike(val journeyInfo: JourneyInfo, val parkingSpotId: String) : RoutingState("ChargeBike")
        data class SelectBikeFromLocker(val parkingSpotId: String) : RoutingState("SelectBikeFromLocker")
        data class DropOffBikeToLocker(
            val journeyId: String,
            val parkingSpotId: String,
            val bikeId: String
        ) : RoutingState("DropOffBikeToLocker")
        object DisabledServices : RoutingState("DisabledServices")
        data class SetupPayment(val subPlanId: String, val resetPayment: Boolean = false) : RoutingState("SetupPayment")

        /**
         * All three redirect reasons share the route "Redirect"; redirectState tells which one
         * applies.
         */
        data class Redirect(val redirectState: RedirectState) : RoutingState("Redirect") {
            sealed class RedirectState {
                object DeeplinkExpired : RedirectState()
                object TompBookingEnded : RedirectState()
                object TompReservationReservationEnded : RedirectState()
            }
        }

        companion object {
            /**
             * This matches the initial value of routingState.
             */
            val default = Root
        }
    }

    /*
    This Navigator is the root Navigator, so it has no parent.
     */
    override val parent: RoutingNavigator<*>? = null

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)

    /**
     * Stays null until a previous state is stored.
     */
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)


}
