package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.flow.Flow

interface SubscriptionsService {
    /**
     * The bike types that the signed-in user's subscriptions rent at the parking spot: those of
     * the subscribed plans that apply there. Empty while signed out.
     */
    fun bikeTypesAtParkingSpot(parkingSpotId: String): Flow<List<BikeType>>

    /**
     * The signed-in user's subscription to the plan, or null when they hold none.
     */
    fun userSubscriptionForPlanIfAny(planId: String): Flow<Subscription?>
}
