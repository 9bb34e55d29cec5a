/*
 * Serves merchant data by listening to Firestore documents and mapping each snapshot to a display
 * name or a charging configuration. Both methods build a document path from FirestoreService
 * categories, read it through the Firebase Firestore client and decode each snapshot with its id
 * attached. The upstream runs on the coroutine context of the FirestoreService resolved from Koin.
 * Decoding failures become null rather than errors, so the final mapping treats them like a
 * missing document.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ChargingConfiguration
import bike.x.shared.models.data.ChargingConfigurationData
import bike.x.shared.models.data.MerchantData
import bike.x.shared.util.CommonUtils
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

class MerchantsServiceImpl : MerchantsService, KoinComponent {

    // Resolved lazily from the root scope of Koin
    @OptIn(KoinInternalApi::class)
    private val firestoreService: FirestoreService by lazy {
        getKoin().scopeRegistry.rootScope.get<FirestoreService>()
    }

    override fun displayName(merchantId: MerchantId): Flow<String> {
        val reference = FirestoreService.Category.Merchants.document(merchantId)
        // Reading the lazy property here resolves FirestoreService from Koin before the try, so a
        // missing binding throws to the caller.
        val service = firestoreService
        val document = Firebase.firestore.document(reference.path)
        // This try only guards building the flow; failures while collecting are handled by the
        // inner try and the catch operator.
        val snapshots: Flow<MerchantData?> = try {
            document.snapshots
                .map { snapshot ->
                    try {
                        snapshot.data<MerchantData>().also { data ->
                            data.documentID = snapshot.id
                        }
                    } catch (e: Exception) {
                        debug("Failed to decode ${snapshot.reference.path} $e")
                        null
                    }
                }
                // An error of the snapshot listener ends the flow with null, so the name still falls back
                .catch { emit(null) }
                .flowOn(service.coroutineContext)
        } catch (e: Exception) {
            debug("Failed to fetch document ${document.path}")
            flowOf(null)
        }
        // Example: for merchant id "acme", a null snapshot emits CommonUtils.capitalize("acme");
        // mapLatest drops a pending mapping when a newer snapshot arrives.
        return snapshots.mapLatest { it?.name ?: CommonUtils.capitalize(merchantId) }
    }

    override fun chargingConfiguration(merchantId: MerchantId): Flow<ChargingConfiguration?> {
        val reference = FirestoreService.Category.ChargingConfiguration(merchantId)
            .document(FirestoreService.Field.CHARGING_CONFIGURATION.value)
        val service = firestoreService
        val document = Firebase.firestore.document(reference.path)
        val snapshots: Flow<ChargingConfigurationData?> = try {
            document.snapshots
                // Errors of the snapshot listener end the flow without a value
                .catch { }
                .map { snapshot ->
                    try {
                        snapshot.data<ChargingConfigurationData>().also { data ->
                            data.documentID = snapshot.id
                        }
                    } catch (e: Exception) {
                        debug("Failed to decode ${snapshot.reference.path} $e")
                        null
                    }
                }
                .flowOn(service.coroutineContext)
        } catch (e: Exception) {
            debug("Failed to fetch document ${document.path}")
            flowOf(null)
        }
        // Null data emits null rather than a ChargingConfiguration, so collectors must treat null
        // as no configuration.
        return snapshots.mapLatest { it?.let { ChargingConfiguration(it) } }
    }
}
