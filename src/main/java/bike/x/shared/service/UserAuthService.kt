/*
 * Combines observed auth state, as flows and plain properties, with suspending account actions;
 * createUser, signIn and signInWithToken return a nullable User.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.Flow

/**
 * Signing in and out, and the account of the signed-in user.
 */
interface UserAuthService {
    /**
     * Read elsewhere through forLoggedInUser, which gives a fallback value while no user is signed
     * in.
     */
    val authUserState: Flow<AuthUserState>
    val isEmailVerified: Boolean
    val isLoggedIn: Boolean
    val accessToken: String?
    val loggedInUser: Flow<User>

    suspend fun checkAccountExists(email: String): Boolean
    suspend fun createUser(name: String, email: String, password: String): User?
    suspend fun signIn(email: String, password: String): User?
    suspend fun signInWithToken(token: String): User?
    suspend fun refreshUser()
    suspend fun signOut()
    suspend fun resetPassword(email: String)
    suspend fun sendEmailVerification()
    suspend fun refreshAccessToken()
}
