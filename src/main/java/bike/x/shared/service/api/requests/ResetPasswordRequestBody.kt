package bike.x.shared.service.api.requests

import kotlinx.serialization.Serializable

/**
 * The body of a [ResetPasswordRequest].
 * @param email the email of the user to send the password reset email to.
 * @param clientId the id of the client making the request.
 */
@Serializable
public data class ResetPasswordRequestBody(
    val email: String,
    val clientId: String
)
