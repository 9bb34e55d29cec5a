/*
 * Picks the home screen to show and navigates to it. It turns the signed-in user, booking,
 * journeys, reservations, services, permissions and payment state into a RoutingState. Setup in
 * init starts one collector on the auth state, which switches between a logged-in pipeline and a
 * logged-out pipeline. The routing helpers are pure except for a few side effects. They can
 * consume the selected parking spot, schedule a delayed sign-out through logoutJob, set
 * redirectState, or show a one-time booking alert. Deep links are tried as a booking link and then
 * as a TOMP reservation link before token authorization.
 */
package bike.x.shared.viewModels.home

import bike.x.shared.models.PaymentProvider
import bike.x.shared.models.Strings
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.UserType
import bike.x.shared.models.links.BaseAuthLink
import bike.x.shared.models.links.BookingReservationAuthLink
import bike.x.shared.models.links.TompWithReservationAuthLink
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.PaymentConfigurationsService

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.logging.debug
import com.dranoren.kaluga.logging.warn

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.serializer

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@OptIn(ExperimentalCoroutinesApi::class, InternalSerializationApi::class)
class HomeViewModel(alertBuilder: BaseAlertPresenter.Builder) : BaseDeeplinkHomeViewModel<HomeRoutingNavigator.RoutingState, HomeRoutingNavigator>(alertBuilder, null), KoinComponent {

    private val bookingStateRepo: BookingStateRepo by inject()
    private val parkingSpotsService: ParkingSpotsService by inject()
    private val paymentConfigurationsService: PaymentConfigurationsService by inject()

    /**
     * Reading the repo here resolves the lazy Koin injection during construction, so the repo must
     * be resolvable when the view model is created.
     */
    private val bookingState = bookingStateRepo.stateFlow
    /**
     * Set once the first booking expiring or expired alert is shown, and never reset.
     */
    private val seenBookingExpirationAlert = MutableStateFlow(false)

    /**
     * Pending delayed sign-out. A new login cancels it, and createLogoutJob replaces it.
     */
    private var logoutJob: Job? = null

    /**
     * Every booking state except NoBookingForUser counts as booking, including Loading and
     * Invalid. It reads false until the first mapping.
     */
    val isBooking = bookingState.mapLatest {
        it != BookingState.NoBookingForUser
    }.toInitializedObservable(false, coroutineScope)

    /**
     * Null configurations are dropped, so this emits nothing until the merchant has a
     * configuration. Only Stripe with isNativePayment exactly true counts as native; a null flag
     * counts as web.
     */
    private val isNativePaymentFlow = paymentConfigurationsService.configurationForMerchant(appVariant.merchant).filterNotNull().mapLatest {
        when (it.provider) {
            PaymentProvider.STRIPE -> it.isNativePayment == true
            else -> false
        }
    }

    /**
     * The banner shows if the base class shows it, or if the booking is in any state outside the
     * listed ones, such as NotStarted, Started or Expiring.
     */
    override val isActivityBannerVisible =
        super.isActivityBannerVisible.stateFlow.combine(
            bookingStateRepo.stateFlow,
        ) { isVisible, bookingState ->
            isVisible || when (bookingState) {
                BookingState.Invalid,
                BookingState.Loading,
                BookingState.NoBookingForUser,
                is BookingState.Valid.Expired,
                -> false
                else -> true
            }
        }.toInitializedObservable(false, coroutineScope)

    init {
        // Runs after the property initializers above, so the flows it combines already exist when
        // collection starts.
        observeEventsForNavigation()
    }

    @OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.FlowPreview::class)
    override fun observeEventsForNavigation() {
        coroutineScope.launch {
            userAuthService.authUserState
                .distinctUntilChanged()
                .transformLatest { authUserState ->
                    val subFlow: Flow<RoutingState?> = when (authUserState) {
                        is AuthUserState.LoggedIn -> {
                            // Stops a sign-out scheduled during an ended booking or reservation
                            // from hitting the session that just logged in.
                            logoutJob?.cancel()
                            logoutJob = null
                            // Emits only once all three sources have produced a non-null value, so
                            // a logged-in user is not routed until payment state and payment
                            // configuration are known.
                            combine(
                                destinationForLoggedInUser(authUserState).distinctUntilChanged(),
                                paymentState.filterNotNull(),
                                isNativePaymentFlow.filterNotNull(),
                            ) { destination, paymentState, isNativePayment ->
                                destinationByPaymentState(destination, paymentState, isNativePayment)
                            }
                        }

                        AuthUserState.NotLoggedIn -> destinationForLoggedOutUser()
                    }
                    emitAll(subFlow)
                }
                .filterNotNull()
                .collectLatest {
                    // Clears the redirect before navigating so a redirect already acted on is not
                    // picked up again by the logged-out pipeline.
                    redirectState.value = null
                    println("HomeRoutingNavigator.navigateTo(${it.route})")
                    navigator.navigate(it)
                }
        }
    }

    override fun handleDeepLinkAuth(url: String) {
        coroutineScope.launch {
            // Both parses are attempted every time, even when the first one succeeds.
            val bookingLink = try {
                linksService.handleDeepLinkResult(url, BookingReservationAuthLink::class.serializer())
            } catch (e: Exception) {
                debug(e)
                null
            }
            val tompReservationLink = try {
                linksService.handleDeepLinkResult(url, TompWithReservationAuthLink::class.serializer())
            } catch (e: Exception) {
                debug(e)
                null
            }
            // If the url parses as a booking link, that wins over a TOMP reservation link. A
            // parse failure is logged and counts as no link.
            val authRequest: BaseAuthLink? = bookingLink ?: tompReservationLink
            // Receives null when the url parses as neither link type.
            handleTokenAuthorization(authRequest)
        }
    }

    /**
     * Disabled services take precedence over missing permissions. Null means nothing blocks the
     * normal destination.
     */
    private fun handleServicesAndPermissionsNavigation(servicesAndPermissionsState: ServicesAndPermissionsState): RoutingState? {
        return when {
            servicesAndPermissionsState.disabledServices -> RoutingState.DisabledServices
            !servicesAndPermissionsState.arePermissionsGranted -> RoutingState.PermissionsRequest
            else -> null
        }
    }

    /**
     * Precedence is pending payment, then setup in progress, then the given destination. For
     * example, PENDING while on SetupPayment gives PendingPayment; any other state while on
     * SetupPayment gives null and keeps the user on setup.
     */
    private fun destinationForNativePaymentState(destination: RoutingState?, paymentState: PaymentState, isSettingUpPayment: Boolean): RoutingState? {
        val current = navigator.routingState.value
        val next = if (paymentState == PaymentState.PENDING) {
            RoutingState.PendingPayment
        } else if (isSettingUpPayment) {
            null
        } else {
            destination
        }
        warn("[settingUp=$isSettingUpPayment] destinationForNativePaymentState($paymentState): ${destination?.route} (current = ${current.route})(NEXT = $next)")
        return next
    }

    /**
     * Unlike the native flow, an ongoing payment setup does not hold the user in place here.
     */
    private fun destinationForWebPaymentState(destination: RoutingState?, paymentState: PaymentState): RoutingState? {
        debug("destinationForWebPaymentState($paymentState): ${destination?.route}")
        return if (paymentState == PaymentState.PENDING) {
            RoutingState.PendingPayment
        } else {
            destination
        }
    }

    private fun destinationByPaymentState(destination: RoutingState?, paymentState: PaymentState, isNativePayment: Boolean): RoutingState? {
        // Reads the navigator's current state at emission time. A change of that state alone does
        // not re-run this choice.
        val isSettingUpPayment = navigator.routingState.value is RoutingState.SetupPayment
        return if (isNativePayment) {
            destinationForNativePaymentState(destination, paymentState, isSettingUpPayment)
        } else {
            destinationForWebPaymentState(destination, paymentState)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun destinationForLoggedInUser(authUserState: AuthUserState.LoggedIn): Flow<RoutingState?> {
        // Every source must emit before the first destination. The terms flag is non-null
        // filtered, so routing waits until it is known.
        return combine(
            servicesAndPermissionsState,
            bookingState,
            journeysState,
            authUserState.user.reservations,
            authUserState.user.hasAcceptedTermsAndConditions.filterNotNull(),
        ) { servicesAndPermissionsState, bookingState, journeysState, reservations, hasAcceptedTermsAndConditions ->
            when {
                // The terms screen is only required once the email is verified. Unverified users
                // fall through to the branches below.
                !hasAcceptedTermsAndConditions && userAuthService.isEmailVerified -> RoutingState.TermsAndConditionsRequest
                else -> {
                    // A selected spot is consumed once and cleared, so later emissions route
                    // normally. It is read, not combined, so setting it alone triggers no
                    // emission.
                    selectedParkingSpotId.value?.let { parkingSpotId ->
                        selectedParkingSpotId.value = null
                        return@combine RoutingState.ParkingSpot(parkingSpotId)
                    }
                    if (bookingState == BookingState.NoBookingForUser) {
                        // The user type picks between regular and TOMP reservation routing when
                        // there is no booking.
                        when (authUserState.type) {
                            UserType.REGULAR -> destinationForNormalUser(reservations, journeysState.hasJourneys, journeysState.hasPendingJourneys, servicesAndPermissionsState)
                            UserType.TOMP_RESERVATION -> destinationForTompUser(reservations, journeysState.hasActiveJourneys, journeysState.hasPendingJourneys, servicesAndPermissionsState)
                        }
                    } else {
                        destinationForBookingUser(bookingState, journeysState.hasActiveJourneys, journeysState.hasPendingJourneys, servicesAndPermissionsState)
                    }
                }
            }
        }
    }

    private fun destinationForLoggedOutUser(): Flow<RoutingState> =
        combine(servicesAndPermissionsState, parkingSpotsService.hasPublicParkingSpots) { servicesAndPermissionsState, hasPublicParkingSpots ->
            when {
                // A pending redirect wins over every other logged-out destination.
                redirectState.value != null -> RoutingState.Redirect(redirectState.value!!)
                // With public spots, the blocking services or permissions screen is shown first,
                // otherwise the welcome screen. Without public spots, the user must select an
                // account.
                hasPublicParkingSpots -> handleServicesAndPermissionsNavigation(servicesAndPermissionsState) ?: RoutingState.WelcomeScreen
                else -> RoutingState.SelectAccount
            }
        }

    private fun destinationForNormalUser(reservations: List<Reservation>, hasJourneys: Boolean, hasPendingJourneys: Boolean, servicesAndPermissionsState: ServicesAndPermissionsState): RoutingState? {
        // A pending journey keeps the current screen for regular, TOMP and booking users alike.
        if (hasPendingJourneys) return null
        val hasReservations = reservations.isNotEmpty()

        return if (userAuthService.isEmailVerified) {
            handleServicesAndPermissionsNavigation(servicesAndPermissionsState) ?: when {
                hasJourneys -> RoutingState.ActiveJourney
                // Only the first reservation is used. If it has no parking spot reference, the
                // result is null and the user stays put rather than falling back to Root.
                hasReservations -> reservations.first().parkingSpotReference?.let { parkingSpotReference ->
                    RoutingState.ParkingSpot(parkingSpotReference.id, ParkingSpotRoutingNavigator.RoutingState.Root)
                }
                // Returns the user to the parking spot they were viewing before, if any.
                navigator.previousRoutingState.value is RoutingState.ParkingSpot -> navigator.previousRoutingState.value
                else -> RoutingState.Root
            }
        } else {
            // An unverified email sends a regular user back to account selection, ahead of any
            // permission checks.
            RoutingState.SelectAccount
        }
    }

    /**
     * TOMP routing uses active journeys, whereas regular routing uses any journey.
     */
    private fun destinationForTompUser(reservations: List<Reservation>, hasActiveJourneys: Boolean, hasPendingJourneys: Boolean, servicesAndPermissionsState: ServicesAndPermissionsState): RoutingState? {
        if (hasPendingJourneys) return null
        val hasReservations = reservations.isNotEmpty()

        return handleServicesAndPermissionsNavigation(servicesAndPermissionsState) ?: when {
            hasActiveJourneys -> RoutingState.ActiveJourney
            hasReservations -> {
                // Reservations without a spot are skipped and duplicates are merged. Spots A, A, B
                // give two ids and route to Root; A, A give one id and route to ParkingSpot(A).
                val parkingSpotIds = reservations.mapNotNull { it.parkingSpotReference?.id }.distinct()
                if (parkingSpotIds.size == 1) {
                    RoutingState.ParkingSpot(parkingSpotIds.first(), ParkingSpotRoutingNavigator.RoutingState.Root)
                } else {
                    RoutingState.Root
                }
            }
            else -> {
                // No reservations left schedules a sign-out while still routing to Root. Each
                // emission that lands here restarts the 1.5 s timer, because createLogoutJob
                // cancels the previous job.
                logoutJob = createLogoutJob(RoutingState.Redirect.RedirectState.TompReservationReservationEnded)
                RoutingState.Root
            }
        }
    }

    private fun destinationForBookingUser(bookingState: BookingState, hasActiveJourneys: Boolean, hasPendingJourneys: Boolean, servicesAndPermissionsState: ServicesAndPermissionsState): RoutingState? {
        if (hasPendingJourneys) return null
        return handleServicesAndPermissionsNavigation(servicesAndPermissionsState) ?: when (bookingState) {
            // Null while loading keeps the current screen until the booking resolves.
            BookingState.Loading -> null
            BookingState.Invalid -> {
                // An invalid booking keeps the screen and signs the user out after the delay,
                // redirecting to the booking-ended state.
                logoutJob = createLogoutJob(RoutingState.Redirect.RedirectState.TompBookingEnded)
                null
            }
            is BookingState.Valid.NotStarted, is BookingState.Valid.Started, is BookingState.Valid.Expiring -> {
                // The expiring alert reports the remaining duration, but it appears only if no
                // booking alert has been shown before.
                if (bookingState is BookingState.Valid.Expiring) showBookingExpiringAlert(true, bookingState.booking.remainingDuration())
                if (hasActiveJourneys) RoutingState.ActiveJourney else RoutingState.Booking
            }
            is BookingState.Valid.Expired -> {
                if (hasActiveJourneys) {
                    // An expired booking with a journey still running shows the expired alert and
                    // keeps the user on the journey.
                    showBookingExpiringAlert(false)
                    RoutingState.ActiveJourney
                } else {
                    // Set now and again by the logout job, so the redirect is in place however the
                    // logged-out pipeline starts.
                    redirectState.value = RoutingState.Redirect.RedirectState.TompBookingEnded
                    logoutJob = createLogoutJob(RoutingState.Redirect.RedirectState.TompBookingEnded)
                    null
                }
            }
            else -> throw Exception("Invalid state")
        }
    }

    private fun createLogoutJob(redirect: RoutingState.Redirect.RedirectState): Job {
        // A logout job still waiting is replaced, so a new login has only one job to cancel.
        logoutJob?.cancel()
        return coroutineScope.launch {
            delay(1500)
            ensureActive()
            // The redirect is set before signing out, so when auth turns NotLoggedIn the
            // logged-out pipeline routes to Redirect.
            redirectState.value = redirect
            userAuthService.signOut()
        }
    }

    private fun showBookingExpiringAlert(expiring: Boolean, expiringIn: String = "") {
        // The flag becomes true as the alert is shown, so a routing emission while it is open
        // stacks no second one. Once set, later expiring or expired alerts are never shown again
        // for this view model.
        if (!seenBookingExpirationAlert.value) {
            seenBookingExpirationAlert.value = true
            // The single OK action only closes the alert; no handler is attached.
            val action = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)
            alertBuilder.buildAlert(coroutineScope) {
                setTitle(
                    when {
                        expiring -> Strings.dialogTitleBookingExpiring
                        else -> Strings.dialogTitleBookingExpired
                    },
                )
                setMessage(
                    when {
                        // expiringIn is the remaining duration string passed by the expiring
                        // branch. It is empty for the expired alert, which does not use it.
                        expiring -> Strings.dialogMessageBookingExpiring.format(expiringIn)
                        else -> Strings.dialogMessageBookingExpired
                    },
                )
                addActions(action)
            }.showAsync()
        }
    }
}
