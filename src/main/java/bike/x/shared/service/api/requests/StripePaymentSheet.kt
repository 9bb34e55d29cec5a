/*
 * Typed Ktor resource for the payment-sheet route, with merchantId filling the path.
 */
package bike.x.shared.service.api.requests

import io.ktor.resources.Resource
import kotlinx.serialization.Serializable

@Serializable
@Resource("/payment/payment-sheet/{merchantId}")
class StripePaymentSheet(
    val merchantId: String
)
