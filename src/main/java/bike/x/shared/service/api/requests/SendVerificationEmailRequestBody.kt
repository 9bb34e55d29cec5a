package bike.x.shared.service.api.requests

import kotlinx.serialization.Serializable

/**
 * The body of a [SendVerificationEmailRequest].
 * @param email the email of the user to send the verification email to.
 * @param clientId the id of the client making the request.
 */
@Serializable
public data class SendVerificationEmailRequestBody(
    val email: String,
    val clientId: String
)
