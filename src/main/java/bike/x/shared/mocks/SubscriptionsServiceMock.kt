package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.SubscriptionsService

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The signed-in user holds [subscriptions].
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SubscriptionsServiceMock(private val subscriptions: List<Subscription>) : SubscriptionsService, KoinComponent {

    private val parkingSpotsService: ParkingSpotsService by inject()
    private val subscriptionPlansService: SubscriptionPlansService by inject()

    /**
     * The bike types of the subscribed plans of the parking spot's merchant.
     */
    override fun bikeTypesAtParkingSpot(parkingSpotId: String): Flow<List<BikeType>> =
        parkingSpotsService.parkingSpot(parkingSpotId)
            .flatMapLatest { subscriptionPlansService.subscriptionPlansForMerchant(it.data.merchant) }
            .map { plans ->
                val planIds = subscriptions.mapNotNull { it.planId }
                plans.filter { it.uid in planIds }.flatMap { it.bikeTypes }.distinct()
            }

    override fun userSubscriptionForPlanIfAny(planId: String): Flow<Subscription?> =
        flowOf(subscriptions.find { it.planId == planId })
}
