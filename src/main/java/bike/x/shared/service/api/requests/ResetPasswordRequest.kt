package bike.x.shared.service.api.requests

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * Request for a password reset email to be sent to a user, so they can reset their password.
 * @see ResetPasswordRequestBody
 */
@Serializable
@Resource("/resetpassword")
public class ResetPasswordRequest
