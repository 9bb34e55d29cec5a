package bike.x.shared.service

import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Reads the lock documents (`locks/{lockId}`).
 */
class LocksService : KoinComponent {

    private val firestoreService: FirestoreService by inject()

    /**
     * The lock at [reference], again on each change; null while it is missing or unreadable.
     */
    fun lockByRef(reference: DocumentReference): Flow<Lock?> =
        firestoreService.fetchDocumentSnapshot<LockData>(reference).map { data -> data?.let { Lock(it) } }
}
