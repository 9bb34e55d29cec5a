/*
 * Asks remote Firebase callable functions to send password-reset and verification emails. Each
 * public method picks its function by name, sends a map built from the email and the configured
 * client, and only logs the response. AppConfig arrives lazily through Koin, so Koin must hold one
 * before the first send.
 */
package bike.x.shared.service.api

import bike.x.shared.models.AppConfig
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal class MessagingApi : KoinComponent {

    internal companion object {
        const val resetPasswordFunctionName = "resetpassword"
        const val verifyUserFunctionName = "verifyuser"
        const val timeoutMillis: Long = 30000
    }

    private val logTag = "MessagingApi"
    private var functions: FirebaseFunctions = Firebase.functions

    private val configuration: AppConfig by inject()

    suspend fun sendPasswordResetEmail(userEmail: String) {
        val callable = functions.httpsCallable(resetPasswordFunctionName)

        // Suspends until the remote call returns; if it throws, the log below never runs and the
        // exception reaches the caller.
        val response = callable(getUserActionRequestBody(userEmail))
        debug(logTag, "sendPasswordResetEmail($userEmail): $response")
    }

    suspend fun sendEmailVerification(userEmail: String) {
        val callable = functions.httpsCallable(verifyUserFunctionName)

        val response = callable(getUserActionRequestBody(userEmail))
        debug(logTag, "sendEmailVerification($userEmail): $response")
    }

    /**
     * Both requests share this body, with keys email and clientId.
     */
    private fun getUserActionRequestBody(user: String) = hashMapOf(
        "email" to user,
        "clientId" to configuration.client
    )
}
