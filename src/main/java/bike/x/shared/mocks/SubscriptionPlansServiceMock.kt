package bike.x.shared.mocks

import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.service.MerchantId
import bike.x.shared.service.SubscriptionPlansService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull

/**
 * Plans held in memory; tests set them.
 */
class SubscriptionPlansServiceMock : SubscriptionPlansService {

    val subscriptionPlans = MutableStateFlow<List<SubscriptionPlan>>(emptyList())

    override fun subscriptionPlanById(id: String): Flow<SubscriptionPlan> =
        subscriptionPlans.mapNotNull { plans -> plans.find { it.uid == id } }

    override fun subscriptionPlansForMerchant(merchantId: MerchantId): Flow<List<SubscriptionPlan>> =
        subscriptionPlans.map { plans -> plans.filter { it.data.merchant == merchantId } }
}
