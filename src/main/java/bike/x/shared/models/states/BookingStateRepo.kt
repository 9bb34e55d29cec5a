package bike.x.shared.models.states

import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService

import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import com.dranoren.kaluga.base.state.HotStateFlowRepo

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import kotlin.time.Duration.Companion.minutes

/**
 * The booking of the signed-in user: none, or the booking of the link the user signed in with, which
 * moves from not started to started, expiring and expired as time passes. Loading until the auth
 * state is known.
 */
class BookingStateRepo : HotStateFlowRepo<BookingState>(initialState = { BookingState.Loading }), KoinComponent {

    private val userAuthService: UserAuthService by inject()

    /**
     * The booking of a link whose sign-in is under way.
     */
    private val authorizingBooking = MutableStateFlow<BookingState.Booking?>(null)

    /**
     * The user a booking was authorised for, and the booking.
     */
    private val userBooking = MutableStateFlow<Pair<String, BookingState.Booking>?>(null)

    init {
        launch {
            combine(userAuthService.authUserState, authorizingBooking, userBooking) { authUserState, authorizing, userBooking ->
                when (authUserState) {
                    // The sign-in of a link signs out first, so a booking being authorised already
                    // counts while logged out.
                    AuthUserState.NotLoggedIn -> authorizing
                    is AuthUserState.LoggedIn -> authorizing ?: userBooking?.takeIf { it.first == authUserState.user.uid }?.second
                }
            }
                .distinctUntilChanged()
                .collectLatest { booking ->
                    if (booking == null) {
                        takeAndChangeState { it.noBooking() }
                    } else {
                        follow(booking)
                    }
                }
        }
        launch {
            // A booking ends with the session it was authorised for.
            userAuthService.authUserState.collect {
                if (it == AuthUserState.NotLoggedIn) userBooking.value = null
            }
        }
    }

    /**
     * Holds [booking] while the link's sign-in runs.
     */
    fun authorizeBooking(booking: BookingState.Booking) {
        authorizingBooking.value = booking
    }

    /**
     * Ends the link's sign-in: keeps its booking for the user with [userId], or drops it when the
     * sign-in failed (null).
     */
    fun keepBooking(userId: String?) {
        val booking = authorizingBooking.value ?: return
        userBooking.value = userId?.let { it to booking }
        authorizingBooking.value = null
    }

    /**
     * Moves the state through the booking's steps at their times. A booking that does not end after
     * it starts is invalid.
     */
    private suspend fun follow(booking: BookingState.Booking) {
        val startsAt = booking.startsAt.millisecondSinceEpoch
        val endsAt = booking.endsAt.millisecondSinceEpoch
        val expiringAt = endsAt - EXPIRING_BEFORE_END.inWholeMilliseconds
        if (endsAt <= startsAt) {
            takeAndChangeState { { BookingState.Invalid } }
            return
        }
        takeAndChangeState { { BookingState.Valid.NotStarted(booking) } }
        while (true) {
            val now = DefaultKalugaDate.now().millisecondSinceEpoch
            val state = takeAndChangeState { state ->
                when (state) {
                    is BookingState.Valid.NotStarted -> if (now >= startsAt) state.start() else state.remain()
                    is BookingState.Valid.Started -> when {
                        now >= endsAt -> state.expire()
                        now >= expiringAt -> state.expiring()
                        else -> state.remain()
                    }
                    is BookingState.Valid.Expiring -> if (now >= endsAt) state.expire() else state.remain()
                    else -> state.remain()
                }
            }
            val nextChangeAt = when (state) {
                is BookingState.Valid.NotStarted -> startsAt
                is BookingState.Valid.Started -> expiringAt
                is BookingState.Valid.Expiring -> endsAt
                else -> return
            }
            delay(nextChangeAt - now)
        }
    }

    private companion object {
        /**
         * How long before its end a booking counts as expiring.
         */
        val EXPIRING_BEFORE_END = 30.minutes
    }
}
