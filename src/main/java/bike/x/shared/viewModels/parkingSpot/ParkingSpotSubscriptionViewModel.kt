package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * The parking spot of the subscription variant: a bike is taken with a subscription to one of the
 * spot's plans.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ParkingSpotSubscriptionViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder
) : BaseParkingSpotWithReservationsViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {

    /**
     * The first of the spot's plans the user subscribes to; without one, the spot's first plan that
     * is not corporate is the one to subscribe to.
     */
    override suspend fun observeUserSubscription() {
        parkingSpot.mapLatest(subscriptionPlansForParkingSpot())
            .transformLatest(userSubscriptionFlatMap(this))
            .collect { plans ->
                val subscription = plans.firstNotNullOfOrNull { subscriptionsService.userSubscriptionForPlanIfAny(it.uid).first() }
                userSubscription.value = subscription
                parkingSpotPlan.value = plans.find { it.uid == subscription?.planId } ?: plans.firstOrNull { !it.isCorporate() }
            }
    }

    /**
     * Logged out, the user chooses an account; while the payment is pending, an alert says so;
     * without a subscription here or a valid payment, the payment of the spot's plan is set up.
     * Otherwise a bike is taken: from a locker where the spot has lockers.
     */
    override fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        coroutineScope.launch {
            when {
                !authService.isLoggedIn -> navigator.parent.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
                isPendingPayment().first() ->
                    alertBuilder.buildAlert(coroutineScope, alertConfiguration()).showAsync(completion = alertCallback())
                userSubscription.value == null || !isValidPayment().first() -> parkingSpotPlan.value?.uid?.let {
                    navigator.parent.navigate(HomeRoutingNavigator.RoutingState.SetupPayment(it))
                }
                else -> goToBikes(nextDestination)
            }
        }
    }
}
