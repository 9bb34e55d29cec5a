/*
 * Calls UserAuthService's suspend account functions on the main looper and checks what they leave
 * in Firebase: the current auth user, the Firestore documents map, and the list of calls made to
 * functions. Each test starts from prepare's seed, in which user-1 already has subscription sub-1
 * and signing in user-2 adds one.
 */
package bike.x.home

import bike.x.AppHost
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.functions
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

/**
 * The account calls of UserAuthService against the auth, functions and Firestore stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class UserAuthServiceTest {

    /**
     * The service is looked up from Koin on each use, so it always comes from the current test's
     * graph.
     */
    private val service get() = KoinPlatform.getKoin().get<UserAuthService>()

    /** Runs [block] on the main looper, as the app's callers do, and returns its result. */
    private fun <T> call(block: suspend UserAuthService.() -> T): T {
        // runCatching keeps an exception thrown inside the coroutine, and getOrThrow rethrows it
        // on the test thread. The !! fails if the block has not finished within the idled second.
        var result: Result<T>? = null
        MainScope().launch { result = runCatching { service.block() } }
        AppHost.idle()
        return result!!.getOrThrow()
    }

    /**
     * Keys of subscription documents under users/uid. The trailing slash keeps "user-1" from also
     * matching "user-10".
     */
    private fun subscriptions(uid: String) = Firebase.firestore.documents.value.keys.filter { it.startsWith("users/$uid/subscriptions/") }

    /**
     * One recorded call, as the functions list stores it: the function name paired with the email
     * and the fixed clientId.
     */
    private fun email(function: String, email: String) = function to mapOf("email" to email, "clientId" to "bike-x-android")

    @Before
    fun setUp() = AppHost.prepare()

    @Test
    fun createsAndFindsAccounts() {
        // Creating an account signs the new user in, records one verifyuser call, writes the user
        // document and adds exactly one subscription. !! fails if no user comes back.
        val user = call { createUser("Carol", "carol@example.com", "carol-pass") }!!
        assertEquals("Carol", Firebase.auth.currentUser?.displayName)
        assertFalse(service.isEmailVerified)
        assertEquals(listOf(email("verifyuser", "carol@example.com")), Firebase.functions.calls)
        assertNotNull(Firebase.firestore.documents.value["users/${user.uid}"])
        assertEquals(1, subscriptions(user.uid).size)

        assertTrue(call { checkAccountExists("carol@example.com") })
        assertFalse(call { checkAccountExists("nobody@example.com") })
    }

    @Test
    fun signInCreatesAMissingSubscriptionOnly() {
        // Signing in again leaves the existing sub-1 as user-1's only subscription; no second one
        // is added.
        call { signIn("alice@example.com", "alice-pass") }
        assertEquals(listOf("users/user-1/subscriptions/sub-1"), subscriptions("user-1"))
        call { signIn("bob@example.com", "bob-pass") }
        assertEquals(1, subscriptions("user-2").size)
    }

    @Test
    fun emailsTokensAndSignOut() {
        // With nobody signed in, the verification call records nothing: the list holds only the
        // reset call.
        call { sendEmailVerification() }
        call { resetPassword("alice@example.com") }
        assertEquals(listOf(email("resetpassword", "alice@example.com")), Firebase.functions.calls)

        call { signIn("bob@example.com", "bob-pass") }
        call { sendEmailVerification() }
        assertEquals(email("verifyuser", "bob@example.com"), Firebase.functions.calls.last())

        // Refreshing replaces the token with a new value. After signOut, a refresh leaves it null.
        val token = service.accessToken
        call { refreshAccessToken() }
        assertNotNull(service.accessToken)
        assertNotEquals(token, service.accessToken)

        call { signOut() }
        assertFalse(service.isLoggedIn)
        // The state flow's first value already reports NotLoggedIn right after signOut.
        assertEquals(AuthUserState.NotLoggedIn, call { authUserState.first() })
        call { refreshAccessToken() }
        assertNull(service.accessToken)
    }
}
