/*
 * Drives a parking spot screen that adds subscription plans to the reservation handling of its
 * base class. The bottom label is built from whether the user is inside the spot, the auth state
 * and a label mapped from the user's reservations. observeUserSubscription picks which plan to
 * show. handleBikeAction decides, from login and payment state, where a bike request leads.
 */
package bike.x.shared.viewModels.parkingSpot

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.transformLatest

class ParkingSpotHybridViewModel(
    parkingSpotId: String,
    navigator: ParkingSpotRoutingNavigator = ParkingSpotRoutingNavigator(),
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder
) : BaseParkingSpotWithReservationsViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder) {
    /**
     * The value stays an empty string until each combined flow has emitted at least once.
     */
    override val bottomLabelText = combine(
        isInsideParkingSpot(),
        authService.authUserState,
        userReservationsFlow.mapLatest(userReservationsLabel()),
        bottomLabelCombiner()
    ).toInitializedObservable("", coroutineScope = coroutineScope)

    override suspend fun observeUserSubscription() {
        parkingSpot.mapLatest(subscriptionPlansForParkingSpot())
            .transformLatest(userSubscriptionFlatMap(this))
            .collect {
                // Keeps only plans the user is subscribed to, taking the first value of each
                // lookup flow in turn.
                val subscriptions = it.mapNotNull {
                    subscriptionsService.userSubscriptionForPlanIfAny(it.uid).first()
                }
                if (subscriptions.isNotEmpty()) {
                    // A corporate subscription wins, so [personal, corporate] picks corporate;
                    // with no corporate one the first match is used.
                    val validSubscription = subscriptions.find { it.isCorporateSubPlan().first() } ?: subscriptions.first()
                    userSubscription.value = validSubscription
                    parkingSpotPlan.value = validSubscription.subPlan.first()
                } else {
                    // The cheapest non-corporate plan is chosen by the first payment
                    // configuration's period fee. Plans without a configuration rank last, and an
                    // empty result sets null.
                    parkingSpotPlan.value = it.filterNot {
                        it.isCorporate()
                    }.minByOrNull {
                        it.paymentConfiguration.firstOrNull()?.periodFee ?: Double.MAX_VALUE
                    }
                }
            }
    }

    override fun handleBikeAction(nextDestination: ParkingSpotRoutingNavigator.RoutingState) {
        coroutineScope.launch {
            if (authService.isLoggedIn) {
                if (isValidPayment().first()) {
                    goToBikes(nextDestination)
                } else {
                    if (isPendingPayment().first()) {
                        alertBuilder.buildAlert(coroutineScope, alertConfiguration()).showAsync(completion = alertCallback())
                    } else {
                        // With no known plan uid, nothing happens.
                        parkingSpotPlan.value?.uid?.let {
                            navigator.parent?.navigate { HomeRoutingNavigator.RoutingState.SetupPayment(it, false) }
                        }
                    }
                }
            } else {
                navigator.parent?.navigate(HomeRoutingNavigator.RoutingState.SelectAccount)
            }
        }
    }
}
