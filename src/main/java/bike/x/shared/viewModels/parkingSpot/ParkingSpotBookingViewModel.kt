package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.ActiveJourneysState
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * The parking spot of a user with a booking: bikes are taken while the booking runs, up to the
 * number it allows at once.
 */
class ParkingSpotBookingViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder
) : BaseParkingSpotViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    private val bookingStateRepo: BookingStateRepo by inject()
    private val activeJourneysStateRepo: ActiveJourneysStateRepo by inject()
    private val colors: Colors by inject()

    /**
     * Away from the spot the button shows the way there; at the spot it selects a bike while the
     * booking runs and allows another one.
     */
    override val actionButton: FlowInitializedObservable<ParkingSpotButton?> = combine(
        bookingStateRepo,
        activeJourneysStateRepo,
        isAtParkingSpot,
    ) { bookingState, journeysState, isAtParkingSpot ->
        val journeyCount = (journeysState as? ActiveJourneysState.Loaded)?.journeys?.size ?: 0
        val isAway = isAtParkingSpot == false
        when (bookingState) {
            is BookingState.Valid.NotStarted -> ParkingSpotButton.PleaseWaitButton(Strings.parkingSpotBookingNotStarted, ::selectBike)
            is BookingState.Valid.Expired -> ParkingSpotButton.ExpiredBookingButton(Strings.parkingSpotBookingExpired, ::selectBike)
            is BookingState.Valid -> when {
                journeyCount >= bookingState.booking.maxBookingsAllowed ->
                    ParkingSpotButton.MaxBookingsReachedButton(Strings.parkingSpotMaxBookingsReached, ::selectBike)
                isAway -> ParkingSpotButton.ShowDirectionsButton(Strings.parkingSpotShowDirections, ::onAddressPressed)
                else -> ParkingSpotButton.SelectBikeButton(Strings.parkingSpotSelectBike, colors.onPrimary, Images.bike, colors.primary, ::selectBike)
            }
            else -> null
        }
    }.toInitializedObservable(null, coroutineScope)

    /**
     * Takes a bike from a locker where the spot has lockers, else from the spot's bikes.
     */
    private fun selectBike() {
        coroutineScope.launch { goToBikes(ParkingSpotRoutingNavigator.RoutingState.SelectBike) }
    }
}
