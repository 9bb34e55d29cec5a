package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan
import kotlinx.coroutines.flow.Flow

interface SubscriptionPlansService {
    /**
     * Emits nothing while the plan is missing or cannot be read.
     */
    fun subscriptionPlanById(id: String): Flow<SubscriptionPlan>

    /**
     * The active plans of the merchant, which apply at its parking spots.
     */
    fun subscriptionPlansForMerchant(merchantId: MerchantId): Flow<List<SubscriptionPlan>>
}
