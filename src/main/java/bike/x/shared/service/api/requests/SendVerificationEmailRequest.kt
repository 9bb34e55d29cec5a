package bike.x.shared.service.api.requests

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Request for a verification email to be sent to a user.
 * @see SendVerificationEmailRequestBody
 */
@Serializable
@Resource("/verifyuser")
public class SendVerificationEmailRequest
