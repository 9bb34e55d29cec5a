package bike.x.shared.service

import bike.x.shared.models.data.LockKey
import bike.x.shared.models.data.LockKeyData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Reads the keys of the locks, stored under each lock (`locks/{lockId}/keys`).
 */
class KeysService : KoinComponent {

    private val firestoreService: FirestoreService by inject()

    /**
     * The active keys of the lock as stored now, then completes; a lock without keys gives an empty
     * flow.
     */
    fun activeKeys(lockId: String): Flow<LockKey> = flow {
        firestoreService.fetchCollectionSnapshot<LockKeyData>(FirestoreService.Category.Keys(lockId))
            .firstOrNull()
            .orEmpty()
            .forEach { emit(LockKey(it)) }
    }
}
