/*
 * Follows the signed-in user's subscriptions, which are empty while logged out, and matches them
 * against plans: a parking spot leads to its merchant, the merchant to its plans, and the
 * subscriptions whose plan is among those are kept.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import org.koin.core.component.KoinComponent

@OptIn(ExperimentalCoroutinesApi::class)
class SubscriptionsServiceImpl : SubscriptionsService, KoinComponent {

    private val userAuthService: UserAuthService by safeInject()
    private val parkingSpotsService: ParkingSpotsService by safeInject()
    private val subscriptionPlansService: SubscriptionPlansService by safeInject()

    /**
     * A getter, so each read builds a new flow from the auth state.
     */
    private val userSubscriptions: Flow<List<Subscription>>
        get() = userAuthService.authUserState.forLoggedInUser(emptyList()) { it.userSubscriptions }

    /**
     * The plans that apply at a parking spot are those of its merchant.
     */
    override fun bikeTypesAtParkingSpot(parkingSpotId: String): Flow<List<BikeType>> {
        // flatMapLatest drops the previous merchant's plan query whenever the parking spot emits
        // again.
        val plansAtParkingSpot = parkingSpotsService.parkingSpot(parkingSpotId).flatMapLatest { parkingSpot ->
            subscriptionPlansService.subscriptionPlansForMerchant(parkingSpot.data.merchant)
        }
        return userSubscriptions.combine(plansAtParkingSpot) { subscriptions, plans ->
            val planIds = plans.map { it.uid }
            // Plans p1 and p2 with subscriptions to p2 and p3 keep only the p2 subscription.
            subscriptions.filter { it.planId in planIds }
        }.transformLatest { emitBikeTypesOf(it) }
    }

    override fun userSubscriptionForPlanIfAny(planId: String): Flow<Subscription?> =
        userSubscriptions.map { subscriptions -> subscriptions.find { it.planId == planId } }
}
