package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import bike.x.shared.util.PerformActionState
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.auth.FirebaseUser
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transform
import org.koin.core.component.KoinComponent

class UsersServiceImpl : UsersService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    /**
     * An account without a user document is linked to a new one, stored under the account's uid;
     * its user is emitted once that document arrives. A document that fails to decode, or a link
     * that fails, emits null.
     */
    override fun userFromFirebaseUser(user: FirebaseUser): Flow<User?> {
        val reference = FirestoreService.Category.Users.document(user.uid)
        return reference.snapshots
            .catch { debug("Failed to fetch user ${reference.path}: $it") }
            .transform { snapshot ->
                if (snapshot.exists) {
                    emit(firestoreService.decodeIfExists<UserData>(snapshot)?.let { User(it) })
                } else if (!linkUser(reference)) {
                    emit(null)
                }
            }
            .flowOn(firestoreService.coroutineContext)
    }

    /**
     * Writes a new user document, active and stamped like every created document, with the
     * defaults of a new user. Returns whether it was written.
     */
    private suspend fun linkUser(reference: DocumentReference): Boolean {
        val userData = UserData(
            active = true,
            majorVersion = firestoreService.majorDocVersion,
            minorVersion = firestoreService.minorDocVersion,
        )
        val result = firestoreService.batch {
            batch.set(
                reference, userData, true, false,
                FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp,
            )
        }
        if (result is PerformActionState.Failure) debug("Can't link user ${reference.path}: $result")
        return result is PerformActionState.Success
    }
}
