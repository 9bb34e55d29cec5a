/*
 * Reads subscription plans from Firestore as live flows, decoding each document into a
 * SubscriptionPlan through the shared FirestoreService, which is resolved on first use.
 */
package bike.x.shared.service

import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.models.data.SubscriptionPlanData
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent

class SubscriptionPlansServiceImpl : SubscriptionPlansService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    /**
     * A null snapshot, for a missing or unreadable plan, is dropped by filterNotNull, so the flow
     * then emits nothing rather than null.
     */
    override fun subscriptionPlanById(id: String): Flow<SubscriptionPlan> =
        firestoreService.fetchDocumentSnapshot<SubscriptionPlanData>(FirestoreService.Category.SubscriptionPlans.document(id))
            .filterNotNull()
            .map { SubscriptionPlan(it) }

    override fun subscriptionPlansForMerchant(merchantId: MerchantId): Flow<List<SubscriptionPlan>> =
        firestoreService.fetchCollectionSnapshot<SubscriptionPlanData>(FirestoreService.Category.SubscriptionPlans) {
            // Only plans whose merchant field equals merchantId are returned, and each query
            // snapshot is mapped as a whole list.
            it.where(FirestoreService.Field.MERCHANT.value, merchantId)
        }.map { plans -> plans.map { SubscriptionPlan(it) } }
}
