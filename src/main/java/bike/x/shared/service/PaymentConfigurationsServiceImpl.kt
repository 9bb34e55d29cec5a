/*
 * Streams payment configuration from Firestore as live flows. Plan lookups query ACTIVE documents
 * in the plan's category, decode each one, drop undecodable ones and keep the first. Merchant
 * lookups watch a single "payment" document. Decoding runs on the FirestoreService context through
 * flowOn, and wrapping into domain objects happens downstream in mapLatest.
 */
package bike.x.shared.service

import bike.x.shared.models.DocumentState
import bike.x.shared.models.data.MerchantPaymentConfiguration
import bike.x.shared.models.data.MerchantPaymentConfigurationData
import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import bike.x.shared.util.queryDocumentByState
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent

class PaymentConfigurationsServiceImpl: KoinComponent, PaymentConfigurationsService {
    /**
     * Only its coroutineContext is used here, as the context where snapshot decoding runs.
     */
    private val firestoreService: FirestoreService by safeInject()
    override fun configurationForPlan(subscriptionPlanId: String): Flow<PaymentConfiguration?> {
        return queryDocumentByState(
            FirestoreService.Category.PaymentConfiguration(subscriptionPlanId).query(),
            DocumentState.ACTIVE,
        ).snapshots.catch { cause: Throwable ->
            debug("Failed to fetch collection ${cause.message}")
        }.map { snapshot ->
            snapshot.documents.mapNotNull { document ->
                try {
                    // A document that fails to decode becomes null and mapNotNull skips it; for
                    // example, three matches with one malformed document give a two-item list.
                    document.data<PaymentConfigurationData>().also { data ->
                        data.documentID = document.id
                    }
                } catch (e: Exception) {
                    debug("Failed to decode ${document.reference.path} $e")
                    null
                }
            }
        }.flowOn(firestoreService.coroutineContext).mapLatest {
            // With several ACTIVE matches, only the first in query order is used, and an empty
            // result gives null.
            it.firstOrNull()?.let { data -> PaymentConfiguration(data) }
        }
    }

    override fun configurationForMerchant(merchantId: String): Flow<MerchantPaymentConfiguration?> {
        val document = FirestoreService.Category.MerchantPaymentConfiguration(merchantId).document("payment")
        val service = firestoreService
        // Resolve the reference again on the default Firestore instance
        val resolvedDocument = Firebase.firestore.document(document.path)
        // The try only covers building the flow; errors while collecting go to catch, and a
        // failure here yields a flow that emits a single null.
        return try {
            resolvedDocument.snapshots.catch { cause ->
                debug("Failed to fetch document ${cause.message}")
            }.map { snapshot ->
                try {
                    snapshot.data<MerchantPaymentConfigurationData>().also { data ->
                        data.documentID = snapshot.id
                    }
                } catch (e: Exception) {
                    // An undecodable merchant document emits null for that snapshot, and the flow
                    // keeps listening.
                    debug("Failed to decode ${snapshot.reference.path} $e")
                    null
                }
            }.flowOn(service.coroutineContext)
        } catch (e: Exception) {
            debug("Failed to fetch document ${resolvedDocument.path}")
            flowOf(null)
        }.mapLatest {
            // A null from decoding or from the fallback passes through as null.
            it?.let { data -> MerchantPaymentConfiguration(data) }
        }
    }
}
