/*
 * Exposes lockers and bike pickup and drop-off requests stored in Firestore as Kotlin flows, and
 * creates new requests with a batched write. The by-reference readers listen to one document's
 * snapshots, decode each one into its model and set its documentID. Snapshots that cannot be
 * decoded are dropped. The by-user readers query one parking spot's request collection for a
 * user's active documents and emit the first match or null. The create methods mark the request
 * active, stamp the service's document versions and server timestamps, commit through
 * firestoreService.batch, and return the new reference or throw.
 */
package bike.x.shared.service.locker

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.DocumentState
import bike.x.shared.models.locker.DropOffBikeRequest
import bike.x.shared.models.locker.Locker
import bike.x.shared.models.locker.PickupBikeRequest
import bike.x.shared.service.FirestoreService
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.queryDocumentByState

import com.dranoren.kaluga.logging.debug

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseListSerializer
import dev.gitlive.firebase.FirebaseMapSerializer
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Holds no state of its own; every call goes through the injected FirestoreService and the default
 * Firebase.firestore instance.
 */
class LockerServicesImpl : KoinComponent, LockerService {

    /**
     * Koin resolves this lazily on first access, so a missing FirestoreService binding fails on
     * the first call rather than at construction.
     */
    private val firestoreService : FirestoreService by inject()

    /**
     * The path of lockerReference is re-resolved on the default Firestore instance. Stream errors
     * are logged by catch, which then ends the flow quietly. Decode failures become null, which
     * filterNotNull removes, so a malformed snapshot emits nothing while later snapshots still
     * arrive.
     */
    override fun lockerByRef(lockerReference: DocumentReference): Flow<Locker> {
        return firestoreService.run {
            try {
                // The surrounding try only guards building the flow. Errors raised while
                // collecting reach the catch operator instead.
                Firebase.firestore.document(lockerReference.path).snapshots
                    .catch { e -> debug(e) }
                    .map {
                        try {
                            it.data<Locker>().run {
                                documentID = it.id
                                this
                            }
                        } catch(e: Exception) {
                            debug("Failed to decode ${it.reference.path} $e")
                            null
                        }
                    }
                    .flowOn(coroutineContext)
            }catch (e: Exception) {
                // flowOf(null) passes through filterNotNull as an empty flow, so collectors see a
                // normal completion with no locker.
                debug("Failed to fetch document ${lockerReference.path}")
                flowOf(null)
            }
        }.filterNotNull()
    }

    override fun lockerById(lockerId: String, parkingSpotId: String): Flow<Locker> {
        // For example, lockerById("L1", "P1") builds the reference for document L1 under the
        // Lockers category of spot P1, then delegates to lockerByRef.
        return lockerByRef(FirestoreService.Category.Lockers(parkingSpotId).document(lockerId))
    }

    @OptIn(InternalSerializationApi::class)
    override suspend fun createPickUpRequest(user: DocumentReference, parkingSpotId: String): DocumentReference {
        val pickRequest = PickupBikeRequest(user = user)
        val category = FirestoreService.Category.PickupBikeRequest(parkingSpotId)
        // batch returns a PerformActionState. A Failure is turned into a plain Exception with a
        // fixed message, and a Success carries the reference produced by the block.
        return when(val requestState = firestoreService.batch {
            // FirebaseFirestore.batch commits once this block has returned; a throw writes nothing
            run {
                val item: FirestoreIdentifiable = pickRequest
                // The id is generated on the client by document, so the ref exists before the
                // commit and is the value returned.
                val ref = category.collection().document
                // These fields are written as ServerTimestamp, so Firestore fills in creation,
                // activation and update times at commit from its own clock, not the device's.
                val fields = listOf(
                        FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                        FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                        FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
                )
                (item as FirestoreDocument).active = true
                // Each stored request records the major and minor document versions currently
                // reported by firestoreService.
                item.majorVersion = firestoreService.majorDocVersion
                item.minorVersion = firestoreService.minorDocVersion
                // Without a generated serializer, one is picked from the runtime type
                val strategy = runCatching { serializer<PickupBikeRequest>() }.getOrElse {
                    when (item) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> item::class.serializer()
                    } as SerializationStrategy<PickupBikeRequest>
                }
                // The vararg pairs write the three server timestamps in the same set call as the
                // encoded request, so they land in the same commit.
                batch.set(ref, strategy, pickRequest, false, false, *fields.toTypedArray())
                // The block's last value becomes the Success value read after the when.
                ref
            }
        }) {
            is PerformActionState.Failure -> throw Exception("Pickup request creation failed")
            is PerformActionState.Success -> requestState.value
        }
    }

    @OptIn(InternalSerializationApi::class)
    override suspend fun createDropOffRequest(user: DocumentReference, parkingSpotId: String, bikeId: String): DocumentReference {
        // Only a reference is built from bikeId. Nothing here reads the bike, so an unknown id
        // still produces a request pointing at a missing document.
        val bikeRef = FirestoreService.Category.Bikes().document(bikeId)
        val dropOffRequest = DropOffBikeRequest(bike = bikeRef, user = user)
        val category = FirestoreService.Category.DropOffBikeRequest(parkingSpotId)
        // Follows the same batch flow as createPickUpRequest, except that the written model also
        // carries the bike reference.
        return when(val reqState = firestoreService.batch {
            // FirebaseFirestore.batch commits once this block has returned; a throw writes nothing
            run {
                val item: FirestoreIdentifiable = dropOffRequest
                // The reference is generated on the client before the commit, as in the pickup
                // case.
                val ref = category.collection().document
                val fields = listOf(
                        FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                        FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                        FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
                )
                (item as FirestoreDocument).active = true
                item.majorVersion = firestoreService.majorDocVersion
                item.minorVersion = firestoreService.minorDocVersion
                // Without a generated serializer, one is picked from the runtime type
                val strategy = runCatching { serializer<DropOffBikeRequest>() }.getOrElse {
                    when (item) {
                        is Map<*, *> -> FirebaseMapSerializer()
                        is List<*> -> FirebaseListSerializer()
                        is Set<*> -> FirebaseListSerializer()
                        else -> item::class.serializer()
                    } as SerializationStrategy<DropOffBikeRequest>
                }
                batch.set(ref, strategy, dropOffRequest, false, false, *fields.toTypedArray())
                ref
            }
        }) {
            is PerformActionState.Failure -> throw Exception("Drop off request creation failed")
            is PerformActionState.Success -> reqState.value
        }
    }

    /**
     * Listens to one pickup request document, using the same guards as lockerByRef: logged stream
     * errors end the flow, and undecodable snapshots are skipped.
     */
    override fun pickUpBikeRequestByRef(pickupBikeRequest: DocumentReference): Flow<PickupBikeRequest> {
        return firestoreService.run {
            try {
                Firebase.firestore.document(pickupBikeRequest.path).snapshots
                    .catch { e -> debug(e) }
                    .map {
                        try {
                            it.data<PickupBikeRequest>().run {
                                documentID = it.id
                                this
                            }
                        } catch(e: Exception) {
                            debug("Failed to decode ${it.reference.path} $e")
                            null
                        }
                    }
                    .flowOn(coroutineContext)
            }catch (e: Exception) {
                debug("Failed to fetch document ${pickupBikeRequest.path}")
                flowOf(null)
            }
        }.filterNotNull()
    }

    override
    /**
     * Re-emits on every query snapshot. Each emission is the first active request of this user at
     * the given spot, or null when there is none.
     */
    fun pickUpBikeRequestByUserRef(userRef: DocumentReference, parkingSpotId: String): Flow<PickupBikeRequest?> {
        return firestoreService.run {
            // Filters on the user field equal to userRef, then narrows to active documents via
            // queryDocumentByState, matching the active flag set at creation.
            FirestoreService.Category.PickupBikeRequest(parkingSpotId).query()
                    .where(FirestoreService.Field.USER.value, userRef)
                    .queryDocumentByState(DocumentState.ACTIVE)
                    .snapshots
                    .catch { e -> debug(e) }
                    .map { documentSnapshot ->
                        val requests = mutableListOf<PickupBikeRequest>()
                        // The list is rebuilt for each snapshot. Missing documents and ones that
                        // fail to decode are logged and left out rather than failing the whole
                        // emission.
                        documentSnapshot.documents.forEach { snapshot ->
                            if(snapshot.exists) {
                                try {
                                    val request = snapshot.data<PickupBikeRequest>().apply { documentID = snapshot.id }
                                    requests.add(request)
                                } catch(e: Exception) {
                                    debug("Failed to decode ${snapshot.reference.path} $e")
                                }
                            } else {
                                debug("Document ${snapshot.id} doesn't exists anymore")
                            }
                        }
                        // If several active requests match, only the one at the head of this list
                        // is kept by firstOrNull below. An empty list gives null.
                        requests
                    }.flowOn(coroutineContext)
        }.map { it.firstOrNull() }
    }

    /**
     * Listens to one drop-off request document, with the same try, catch and filterNotNull
     * handling as lockerByRef.
     */
    override fun dropOffBikeRequestByRef(dropOffBikeRequest: DocumentReference): Flow<DropOffBikeRequest> {
        return firestoreService.run {
            try {
                Firebase.firestore.document(dropOffBikeRequest.path).snapshots
                    .catch { e -> debug(e) }
                    .map {
                        try {
                            it.data<DropOffBikeRequest>().run {
                                documentID = it.id
                                this
                            }
                        } catch(e: Exception) {
                            debug("Failed to decode ${it.reference.path} $e")
                            null
                        }
                    }
                    .flowOn(coroutineContext)
            }catch (e: Exception) {
                debug("Failed to fetch document ${dropOffBikeRequest.path}")
                flowOf(null)
            }
        }.filterNotNull()
    }

    override
    /**
     * Mirrors pickUpBikeRequestByUserRef on the drop-off collection of the parking spot, emitting
     * the first active request for userRef or null.
     */
    fun dropOffBikeRequestByUserRef(userRef: DocumentReference, parkingSpotId: String): Flow<DropOffBikeRequest?> {
        return firestoreService.run {
            FirestoreService.Category.DropOffBikeRequest(parkingSpotId).query()
                    .where(FirestoreService.Field.USER.value, userRef)
                    .queryDocumentByState(DocumentState.ACTIVE)
                    .snapshots
                    .catch { e -> debug(e) }
                    .map { documentSnapshot ->
                        val requests = mutableListOf<DropOffBikeRequest>()
                        // Documents that no longer exist or cannot be decoded are skipped and
                        // logged, so one bad document does not hide the others.
                        documentSnapshot.documents.forEach { snapshot ->
                            if(snapshot.exists) {
                                try {
                                    val request = snapshot.data<DropOffBikeRequest>().apply { documentID = snapshot.id }
                                    requests.add(request)
                                } catch(e: Exception) {
                                    debug("Failed to decode ${snapshot.reference.path} $e")
                                }
                            } else {
                                debug("Document ${snapshot.id} doesn't exists anymore")
                            }
                        }
                        // Returned per snapshot; the outer map then reduces it to its first
                        // element or null.
                        requests
                    }.flowOn(coroutineContext)
        }.map { it.firstOrNull() }
    }
}
