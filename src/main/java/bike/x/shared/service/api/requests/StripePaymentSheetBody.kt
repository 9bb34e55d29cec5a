/*
 * Serializable payment-sheet request body where userId and client are required and the rest
 * default.
 */
package bike.x.shared.service.api.requests

import kotlinx.serialization.Serializable

@Serializable
data class StripePaymentSheetBody(
    val userId: String,
    val subscriptionPlanId: String? = null,
    val client: String,
    val resetPayment: Boolean = false,
)
