package bike.x.shared.mocks

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

/**
 * Accounts held in memory: one verified account ([EMAIL], [PASSWORD]) that has accepted the terms,
 * signed in from the start when [isLoggedIn], and those created since. A custom token is the id of
 * the user it signs in.
 */
class UserAuthServiceMock(isLoggedIn: Boolean) : UserAuthService {

    private class Account(val email: String, val password: String, val user: User, var isEmailVerified: Boolean) {
        var isVerificationSent = false
    }

    private val accounts = mutableListOf(
        Account(EMAIL, PASSWORD, User(UserData(documentID = USER_ID, hasAcceptedTermsAndConditions = true)), isEmailVerified = true),
    )

    private val signedIn = MutableStateFlow(if (isLoggedIn) accounts.first() else null)

    private val tokenVersion = MutableStateFlow(0)

    /**
     * The addresses of the verification and password-reset emails sent, in order.
     */
    val sentEmails = mutableListOf<String>()

    override val authUserState: Flow<AuthUserState> = combine(signedIn, tokenVersion) { account, version ->
        account?.let { AuthUserState.LoggedIn(it.user, token(it, version)) } ?: AuthUserState.NotLoggedIn
    }

    override val isEmailVerified: Boolean get() = signedIn.value?.isEmailVerified == true

    override val isLoggedIn: Boolean get() = signedIn.value != null

    override val accessToken: String? get() = signedIn.value?.let { token(it, tokenVersion.value) }

    override val loggedInUser: Flow<User> = authUserState.filterIsInstance<AuthUserState.LoggedIn>().map { it.user }

    override suspend fun checkAccountExists(email: String): Boolean = accounts.any { it.email == email }

    /**
     * A new account is signed in and sent a verification email; an address in use makes none.
     */
    override suspend fun createUser(name: String, email: String, password: String): User? {
        if (checkAccountExists(email)) return null
        val account = Account(email, password, User(UserData(documentID = "mock-user-${accounts.size + 1}")), isEmailVerified = false)
        accounts += account
        signedIn.value = account
        sendEmailVerification()
        return account.user
    }

    override suspend fun signIn(email: String, password: String): User? {
        signOut()
        val account = accounts.find { it.email == email && it.password == password } ?: return null
        signedIn.value = account
        return account.user
    }

    override suspend fun signInWithToken(token: String): User? {
        signOut()
        val account = accounts.find { it.user.uid == token } ?: return null
        signedIn.value = account
        return account.user
    }

    /**
     * A user who was sent a verification email reads as verified once reloaded.
     */
    override suspend fun refreshUser() {
        signedIn.value?.let { if (it.isVerificationSent) it.isEmailVerified = true }
    }

    override suspend fun signOut() {
        signedIn.value = null
    }

    override suspend fun resetPassword(email: String) {
        sentEmails += email
    }

    override suspend fun sendEmailVerification() {
        signedIn.value?.let {
            sentEmails += it.email
            it.isVerificationSent = true
        }
    }

    override suspend fun refreshAccessToken() {
        if (signedIn.value != null) tokenVersion.value++
    }

    private fun token(account: Account, version: Int) = "mock-token-${account.user.uid}-$version"

    companion object {
        const val USER_ID = "mock-user"
        const val EMAIL = "mock@example.com"
        const val PASSWORD = "mock-pass"
    }
}
