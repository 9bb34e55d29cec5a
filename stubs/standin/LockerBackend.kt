// Stand-in for the server that commands the lockers (not rebuilt): it watches the pick-up and drop-off requests
// at every active parking spot with lockers in the in-memory Firestore, and answers a new request by assigning
// a free locker (for a pick-up one holding a bike, and that bike; for a drop-off an empty one) and marking the
// request pending; after the locker's opening time it opens the locker (a picked-up bike leaves it, a dropped-off
// bike goes in) and approves the request. With no free locker the request is rejected. Request statuses are
// stored as "new" (or no status), "pending", "approved" and "rejected".
package standin

import bike.x.shared.models.data.LockerState
import bike.x.shared.service.FirestoreService
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

object LockerBackend {
    private const val NEW = "new"
    private const val PENDING = "pending"
    private const val APPROVED = "approved"
    private const val REJECTED = "rejected"

    private enum class Kind(val collection: FirestoreService.Collection) {
        PICK_UP(FirestoreService.Collection.PICK_UP_BIKE_REQUESTS),
        DROP_OFF(FirestoreService.Collection.DROP_OFF_BIKE_REQUESTS),
    }

    @Serializable
    private class Request(val status: String? = null, val bike: DocumentReference? = null, val locker: DocumentReference? = null)

    @Serializable
    private class LockerContent(val bike: DocumentReference? = null)

    /**
     * Answers requests in [scope] until the returned job is cancelled; a locker opens [openingTime] after it
     * was assigned.
     */
    fun start(scope: CoroutineScope, openingTime: Duration = 2.seconds): Job = scope.launch {
        Firebase.firestore.collection(FirestoreService.Collection.PARKING_SPOTS.path)
            .where("hasLockers", true).where(FirestoreService.Field.ACTIVE.value, true)
            .snapshots.collectLatest { spots ->
                coroutineScope {
                    spots.documents.forEach { spot -> Kind.entries.forEach { launch { watch(spot.id, it, openingTime) } } }
                }
            }
    }

    private fun active(path: String): Query = Firebase.firestore.collection(path).where(FirestoreService.Field.ACTIVE.value, true)

    private fun requests(spotId: String, kind: Kind) =
        active("${FirestoreService.Collection.PARKING_SPOTS.path}/$spotId/${kind.collection.path}")

    private suspend fun watch(spotId: String, kind: Kind, openingTime: Duration) = coroutineScope {
        val answering = mutableSetOf<String>()
        requests(spotId, kind).snapshots.collect { snapshot ->
            snapshot.documents.filter { it.id !in answering }.forEach { request ->
                val status = request.data<Request>().status
                if (status == null || status.equals(NEW, ignoreCase = true) || status.equals(PENDING, ignoreCase = true)) {
                    answering += request.id
                    launch { answer(spotId, kind, request, openingTime) }
                }
            }
        }
    }

    private suspend fun answer(spotId: String, kind: Kind, request: DocumentSnapshot, openingTime: Duration) {
        var data = request.data<Request>()
        if (!data.status.equals(PENDING, ignoreCase = true)) {
            val locker = freeLocker(spotId, kind)
            if (locker == null) {
                Firebase.firestore.batch().updateFields(request.reference, "status" to REJECTED, "rejectionReason" to "No free locker").commit()
                return
            }
            data = Request(PENDING, if (kind == Kind.PICK_UP) locker.data<LockerContent>().bike else data.bike, locker.reference)
            Firebase.firestore.batch().updateFields(request.reference, "status" to PENDING, "locker" to data.locker, "bike" to data.bike).commit()
        }
        val locker = data.locker ?: return
        delay(openingTime)
        Firebase.firestore.batch()
            .updateFields(locker, "state" to LockerState.OPEN.state, "bike" to if (kind == Kind.PICK_UP) null else data.bike)
            .updateFields(request.reference, "status" to APPROVED)
            .commit()
    }

    /**
     * An active locker of the spot that no pending request holds: one with a bike for a pick-up, an empty one
     * for a drop-off.
     */
    private suspend fun freeLocker(spotId: String, kind: Kind): DocumentSnapshot? {
        val held = Kind.entries.flatMap { requests(spotId, it).snapshots.first().documents }
            .map { it.data<Request>() }
            .filter { it.status.equals(PENDING, ignoreCase = true) }
            .mapNotNull { it.locker }
        return active("${FirestoreService.Collection.PARKING_SPOTS.path}/$spotId/${FirestoreService.Collection.LOCKERS.path}")
            .snapshots.first().documents
            .firstOrNull { it.reference !in held && (it.data<LockerContent>().bike != null) == (kind == Kind.PICK_UP) }
    }

    private fun WriteBatch.updateFields(document: DocumentReference, vararg fieldsAndValues: Pair<String, Any?>) =
        update(document, JsonObject.serializer(), JsonObject(emptyMap()), false,
            *fieldsAndValues, FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp)
}
