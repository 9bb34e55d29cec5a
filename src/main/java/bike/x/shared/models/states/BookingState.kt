/*
 * Models a booking's lifecycle as a sealed state hierarchy whose transition functions return
 * suspend lambdas that build the next state with the same Booking. Valid states advance
 * NotStarted, then Started, then optionally Expiring, then Expired.
 */
package bike.x.shared.models.states

import bike.x.shared.models.data.BikeTrack
import bike.x.shared.util.asBookingDuration
import com.dranoren.kaluga.base.state.KalugaState
import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import com.dranoren.kaluga.base.utils.KalugaDate

sealed class BookingState : KalugaState {

    /**
     * Declared on the base class, so any state, including Loading or a Valid one, can produce the
     * NoBookingForUser singleton.
     */
    fun noBooking(): suspend () -> NoBookingForUser = { NoBookingForUser }

    object Loading : BookingState()

    object Invalid : BookingState()

    object NoBookingForUser : BookingState()

    sealed class Valid(open val booking: Booking) : BookingState() {

        data class NotStarted(override val booking: Booking) : Valid(booking) {
            fun start(): suspend () -> Started = { Started(booking) }
        }

        data class Started(override val booking: Booking) : Valid(booking) {
            fun expiring(): suspend () -> Expiring = { Expiring(booking) }
            /**
             * Lets a started booking skip Expiring and go directly to Expired.
             */
            fun expire(): suspend () -> Expired = { Expired(booking) }
        }

        data class Expiring(override val booking: Booking) : Valid(booking) {
            fun expire(): suspend () -> Expired = { Expired(booking) }
        }

        data class Expired(override val booking: Booking) : Valid(booking)
    }

    data class Booking(
        val startsAt: KalugaDate,
        val endsAt: KalugaDate,
        val bikeTracks: List<BikeTrack>
    ) {
        /**
         * Evaluated once at construction; an empty bikeTracks list gives 0.
         */
        val maxBookingsAllowed = bikeTracks.sumOf { it.maxAllowed }
        /**
         * Subtracts the current epoch milliseconds from endsAt, so an end 90,000 ms away yields
         * 90000; after endsAt the value passed to asBookingDuration is negative.
         */
        fun remainingDuration(): String =
            (endsAt.millisecondSinceEpoch - DefaultKalugaDate.now().millisecondSinceEpoch).asBookingDuration()
    }
}
