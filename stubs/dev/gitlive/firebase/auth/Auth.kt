// Stand-in for the dev.gitlive.firebase auth SDK (a sign-in service, not rebuilt), written from the app's call
// sites: accounts are kept in memory (loaded by standin.SeedData or made by createUserWithEmailAndPassword),
// and email/password and custom-token sign-in are checked against them.
package dev.gitlive.firebase.auth

import dev.gitlive.firebase.Firebase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.UUID

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.instance

class FirebaseAuth internal constructor() {
    internal class Account(val uid: String, val email: String, val password: String, val emailVerified: Boolean, var displayName: String?)

    /**
     * Accounts by uid, and the custom tokens that sign in as the account of the uid they map to.
     */
    internal val accounts = mutableMapOf<String, Account>()
    internal val customTokens = mutableMapOf<String, String>()

    internal val signedIn = MutableStateFlow<FirebaseUser?>(null)

    val currentUser: FirebaseUser? get() = signedIn.value

    /**
     * Emits the current user (null when signed out) and then each change.
     */
    val authStateChanged: Flow<FirebaseUser?> get() = signedIn

    private fun accountFor(email: String) = accounts.values.find { it.email.equals(email, ignoreCase = true) }

    private fun signIn(account: Account) = AuthResult(FirebaseUser(account).also { signedIn.value = it })

    suspend fun fetchSignInMethodsForEmail(email: String): List<String> =
        if (accountFor(email) != null) listOf("password") else emptyList()

    suspend fun createUserWithEmailAndPassword(email: String, password: String): AuthResult {
        require(accountFor(email) == null) { "The email address is already in use by another account" }
        val account = Account(UUID.randomUUID().toString(), email, password, emailVerified = false, displayName = null)
        accounts[account.uid] = account
        return signIn(account)
    }

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult =
        signIn(accountFor(email)?.takeIf { it.password == password }
            ?: throw IllegalArgumentException("The email address or the password is wrong"))

    suspend fun signInWithCustomToken(token: String): AuthResult =
        signIn(customTokens[token]?.let { accounts[it] } ?: throw IllegalArgumentException("The custom token is not valid"))

    suspend fun signOut() {
        signedIn.value = null
    }

    internal companion object {
        val instance = FirebaseAuth()
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

/**
 * A signed-in account as it was when signed in or last [reload]ed.
 */
class FirebaseUser internal constructor(account: FirebaseAuth.Account) {
    val uid: String = account.uid
    val email: String? = account.email

    var displayName: String? = account.displayName
        private set

    var isEmailVerified: Boolean = account.emailVerified
        private set

    private var idToken: String? = null

    private val account get() = FirebaseAuth.instance.accounts[uid]

    /**
     * A token naming the account, new when forced or not issued yet; null once the account is gone.
     */
    suspend fun getIdToken(forceRefresh: Boolean): String? {
        if (account == null) return null
        if (forceRefresh || idToken == null) idToken = "$uid.${UUID.randomUUID()}"
        return idToken
    }

    suspend fun reload() {
        val current = account ?: throw IllegalStateException("The account $uid no longer exists")
        displayName = current.displayName
        isEmailVerified = current.emailVerified
    }

    suspend fun updateProfile(displayName: String? = this.displayName) {
        account?.displayName = displayName
        this.displayName = displayName
    }
}
