package bike.x.shared.service

import bike.x.shared.models.data.User
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

interface UsersService {
    /**
     * The user whose document belongs to the signed-in account, emitted again on each change of
     * that document.
     */
    fun userFromFirebaseUser(user: FirebaseUser): Flow<User?>
}
