package bike.x.shared.service.api.requests

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

/**
 * The {merchantId} placeholder binds to the property of the same name; renaming either breaks
 * routing.
 */
@Serializable
@Resource("/payment/native/app/webhook/{merchantId}")
class StripeStateUpdate(
    val merchantId: String
)
