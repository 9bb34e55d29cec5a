package bike.x.shared.viewModels.home

import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.journey.ActiveJourneysState
import bike.x.shared.models.journey.ActiveJourneysStateRepo
import bike.x.shared.models.links.BaseAuthLink
import bike.x.shared.models.links.BookingReservationAuthLink
import bike.x.shared.models.states.BookingState
import bike.x.shared.models.states.BookingStateRepo
import bike.x.shared.models.view.locker.DropOffLockerState
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.RoutingNavigator
import bike.x.shared.service.LinksService
import bike.x.shared.service.BikesService
import bike.x.shared.service.SystemServicesService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.forLoggedInUser
import bike.x.shared.service.monitoring.PermissionsService
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemLoadingViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerJourneyItemViewModel

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.architecture.viewmodel.PresenterBuilder
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The base of the home view model: the services and states its routing reads, the deep-link sign-in,
 * and the overlays of the home screen, each derived from the home navigator's routing state.
 *
 * @param hudBuilder the HUD builder, or null for a home screen that shows none.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class BaseDeeplinkHomeViewModel<S, N : RoutingNavigator<S>>(
    val alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder?,
) : BaseLifecycleViewModel(*listOfNotNull<PresenterBuilder>(alertBuilder, hudBuilder).toTypedArray()), KoinComponent {

    val appVariant: AppVariant by inject()
    val userAuthService: UserAuthService by inject()
    val linksService: LinksService by inject()
    private val systemServicesService: SystemServicesService by inject()
    private val permissionsService: PermissionsService by inject()
    private val bikesService: BikesService by inject()
    private val bookingStateRepo: BookingStateRepo by inject()
    private val activeJourneysStateRepo: ActiveJourneysStateRepo by inject()

    /**
     * The one home navigator of the app.
     */
    @Suppress("UNCHECKED_CAST")
    val navigator: N = get<HomeRoutingNavigator>() as N

    /**
     * The signed-in user's payment state; null while logged out.
     */
    val paymentState: Flow<PaymentState?> = userAuthService.authUserState.forLoggedInUser(null) { it.paymentState }

    /**
     * Set before a sign-out that must be followed by a redirect screen.
     */
    val redirectState = MutableStateFlow<RoutingState.Redirect.RedirectState?>(null)

    val servicesAndPermissionsState: Flow<ServicesAndPermissionsState> = combine(
        systemServicesService.isLocationEnabled,
        systemServicesService.isBluetoothEnabled,
        permissionsService.isLocationGranted,
        permissionsService.isBluetoothGranted,
    ) { isLocationEnabled, isBluetoothEnabled, isLocationGranted, isBluetoothGranted ->
        ServicesAndPermissionsState(
            disabledServices = !(isLocationEnabled && isBluetoothEnabled),
            arePermissionsGranted = isLocationGranted && isBluetoothGranted,
        )
    }

    /**
     * The user's active journeys, once they are read.
     */
    val journeysState: Flow<ActiveJourneysState.Loaded> = activeJourneysStateRepo.filterIsInstance()

    /**
     * A parking spot to open once the user is signed in.
     */
    val selectedParkingSpotId = MutableStateFlow<String?>(null)

    /**
     * The banner shows while the user has journeys.
     */
    open val isActivityBannerVisible: FlowInitializedObservable<Boolean> =
        journeysState.map { it.hasJourneys }.toInitializedObservable(false, coroutineScope)

    /**
     * One row per active journey: a loading row until the journey's bike is read, then the
     * journey's row.
     */
    val activityBannerItems: FlowInitializedObservable<List<BaseActivityBannerJourneyItemViewModel>> =
        journeysState.map { state -> state.journeys.map { (journey, _) -> journey } }
            .distinctUntilChangedBy { journeys -> journeys.map { it.uid } }
            .flatMapLatest { journeys ->
                if (journeys.isEmpty()) {
                    flowOf(emptyList())
                } else {
                    combine(journeys.map { journey ->
                        flow {
                            emit(ActivityBannerJourneyItemLoadingViewModel(journey.uid))
                            emitAll(
                                bikesService.bikeById(journey.bikeId)
                                    .map { it?.type }
                                    .distinctUntilChanged()
                                    .map { ActivityBannerJourneyItemViewModel(journey, it) },
                            )
                        }
                    }) { it.toList() }
                }
            }.toInitializedObservable(emptyList(), coroutineScope)

    /**
     * Decides the home route from the events the view model follows.
     */
    abstract fun observeEventsForNavigation()

    /**
     * Signs in with the authorisation link that [url] holds.
     */
    abstract fun handleDeepLinkAuth(url: String)

    /**
     * Signs in with the token of [link] and keeps what it authorises: the booking of a booking link
     * for the user it signs in. A link whose token is refused shows the expired-link
     * redirect. Without a link nothing happens.
     */
    suspend fun handleTokenAuthorization(link: BaseAuthLink?) {
        if (link == null) return
        // The reservations of a reservation link are stored under the user it signs in.
        if (link is BookingReservationAuthLink) {
            bookingStateRepo.authorizeBooking(
                BookingState.Booking(link.startsAt, link.endsAt, link.bikeTracks),
            )
        }
        val user = userAuthService.signInWithToken(link.token)
        bookingStateRepo.keepBooking(user?.uid)
        if (user == null) {
            navigateHome(RoutingState.Redirect(RoutingState.Redirect.RedirectState.DeeplinkExpired))
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun navigateHome(state: RoutingState) = navigator.navigate(state as S)

    private val routingState: Flow<RoutingState?> = navigator.routingState.map { it as? RoutingState }

    private fun <T> routed(initialValue: T, transform: (RoutingState?) -> T) =
        routingState.map(transform).toInitializedObservable(initialValue, coroutineScope)

    val showDisabledServicesView = routed(false) { it == RoutingState.DisabledServices }
    val showPermissionsRequestView = routed(false) { it == RoutingState.PermissionsRequest }
    val showWelcomeScreenView = routed(false) { it == RoutingState.WelcomeScreen }
    val showTermsAndConditionsRequest = routed(false) { it == RoutingState.TermsAndConditionsRequest }
    val showPendingPaymentView = routed(false) { it == RoutingState.PendingPayment }
    val showSetUpPaymentView = routed(false) { it is RoutingState.SetupPayment }
    val showSelectBikeFromLockerView = routed(false) { it is RoutingState.SelectBikeFromLocker }
    val showDropBikeInLockerView = routed(false) { it is RoutingState.DropOffBikeToLocker }

    val setupPaymentPlanId = routed(null) { (it as? RoutingState.SetupPayment)?.subPlanId }
    val setupPaymentIsReset = routed(false) { (it as? RoutingState.SetupPayment)?.resetPayment == true }

    /**
     * The services and permissions while the permissions request is on screen, else null.
     */
    val requestPermissionsState = routingState.combine(servicesAndPermissionsState) { route, state ->
        state.takeIf { route == RoutingState.PermissionsRequest }
    }.toInitializedObservable(null, coroutineScope)

    /**
     * The parking spot whose locker a bike is picked up from.
     */
    val pickUpLockerState = routed(null) { (it as? RoutingState.SelectBikeFromLocker)?.parkingSpotId }

    val dropOffLockerState = routed(null) { route ->
        (route as? RoutingState.DropOffBikeToLocker)?.let { DropOffLockerState(it.journeyId, it.parkingSpotId, it.bikeId) }
    }

    val isDamageReportVisible = routed(false) { it is RoutingState.DamageReport }
    val isChargeBikeVisible = routed(false) { it is RoutingState.ChargeBike }
    val chargeBikeState = routed(null) { it as? RoutingState.ChargeBike }
    val reportDamageState = routed(null) { it as? RoutingState.DamageReport }
}
