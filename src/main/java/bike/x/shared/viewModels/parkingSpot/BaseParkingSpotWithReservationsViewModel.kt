package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.models.Strings
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.PaymentState
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.forLoggedInUser

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.hud.BaseHUD
import com.dranoren.kaluga.logging.debug

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.core.component.inject

/**
 * A parking spot's sheet with the user's reservations there, the plans of the spot and the user's
 * subscription to one of them, and the bike action that depends on them.
 */
@OptIn(ExperimentalCoroutinesApi::class)
abstract class BaseParkingSpotWithReservationsViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
) : BaseParkingSpotViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    val authService: UserAuthService by inject()
    val subscriptionsService: SubscriptionsService by inject()
    private val subscriptionPlansService: SubscriptionPlansService by inject()
    private val colors: Colors by inject()

    /**
     * The user's subscription to a plan of this spot, once found.
     */
    val userSubscription = MutableStateFlow<Subscription?>(null)

    /**
     * The plan a bike is taken with here: that of the user's subscription, or the one to set up.
     */
    val parkingSpotPlan = MutableStateFlow<SubscriptionPlan?>(null)

    private val userSubscriptions: Flow<List<Subscription>> = authService.authUserState.forLoggedInUser(emptyList()) { it.userSubscriptions }

    private val userPaymentState: Flow<PaymentState?> = authService.authUserState.forLoggedInUser(null) { it.paymentState }

    val userReservationsFlow: Flow<List<Reservation>> = parkingSpot.flatMapLatest { it.userReservations }

    fun isInsideParkingSpot(): Flow<Boolean> = isAtParkingSpot.map { it == true }

    fun userReservationsLabel(): suspend (List<Reservation>) -> String = { reservations ->
        if (reservations.isEmpty()) "" else Strings.parkingSpotUserReservations.format(reservations.size)
    }

    fun bottomLabelCombiner(): suspend (Boolean, AuthUserState, String) -> String = { isInside, authUserState, reservationsLabel ->
        when {
            authUserState == AuthUserState.NotLoggedIn -> Strings.parkingSpotFooterSignIn
            reservationsLabel.isNotEmpty() -> reservationsLabel
            isInside -> Strings.parkingSpotFooterInside
            else -> Strings.parkingSpotFooterOutside
        }
    }

    /**
     * The plans that apply at the parking spot, those of its merchant, as they change.
     */
    fun subscriptionPlansForParkingSpot(): suspend (ParkingSpot) -> Flow<List<SubscriptionPlan>> = { parkingSpot ->
        subscriptionPlansService.subscriptionPlansForMerchant(parkingSpot.data.merchant)
    }

    /**
     * Emits the plans again whenever the user's subscriptions change, after clearing [vm]'s
     * subscription, which is then looked up anew.
     */
    fun userSubscriptionFlatMap(vm: BaseParkingSpotWithReservationsViewModel): suspend FlowCollector<List<SubscriptionPlan>>.(Flow<List<SubscriptionPlan>>) -> Unit = { plans ->
        emitAll(
            combine(plans, vm.userSubscriptions) { plans, _ -> plans }
                .onEach { vm.userSubscription.value = null },
        )
    }

    /**
     * Follows the user's subscription and the plan of this spot into [userSubscription] and
     * [parkingSpotPlan].
     */
    abstract suspend fun observeUserSubscription()

    abstract fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState)

    fun isValidPayment(): Flow<Boolean> = userPaymentState.map { it == PaymentState.VALID }

    fun isPendingPayment(): Flow<Boolean> = userPaymentState.map { it == PaymentState.PENDING }

    /**
     * The alert that the payment is still being processed.
     */
    fun alertConfiguration(): Alert.Builder.() -> Unit = {
        setTitle(Strings.paymentSetupPendingTitle)
        setMessage(Strings.paymentSetupPendingMessage)
        addActions(Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE))
    }

    fun alertCallback(): (Alert.Action?) -> Unit = { action ->
        debug("Pending payment alert for $parkingSpotId closed with ${action?.title}")
    }

    val isCreateReservationsViewVisible = navigator.routingState
        .map { it == ParkingSpotRoutingNavigator.RoutingState.CreateReservations }
        .toInitializedObservable(false, coroutineScope)

    val reservations = userReservationsFlow.toInitializedObservable(emptyList(), coroutineScope)

    val reservationsTitle = userReservationsFlow
        .map { Strings.parkingSpotReservationsTitle.format(it.size) }
        .toInitializedObservable("", coroutineScope)

    /**
     * Away from the spot a signed-in user reserves a bike; at the spot, or where the location is not
     * known, a bike is selected.
     */
    override val actionButton: FlowInitializedObservable<ParkingSpotButton?> = combine(authService.authUserState, isAtParkingSpot) { authUserState, isAtParkingSpot ->
        if (authUserState is AuthUserState.LoggedIn && isAtParkingSpot == false) {
            ParkingSpotButton.ReserveBikeButton(Strings.parkingSpotReserveBike, Strings.parkingSpotReserveBikeSubtitle) {
                handleBikeAction(ParkingSpotRoutingNavigator.RoutingState.CreateReservations)
            }
        } else {
            ParkingSpotButton.SelectBikeButton(Strings.parkingSpotSelectBike, colors.onPrimary, Images.bike, colors.primary) {
                handleBikeAction(ParkingSpotRoutingNavigator.RoutingState.SelectBike)
            }
        }
    }.toInitializedObservable(null, coroutineScope)

    init {
        // Dispatched after construction, so that the subclass is complete when it runs.
        coroutineScope.launch(Dispatchers.Main) { observeUserSubscription() }
    }
}
