/*
 * Serializable Stripe payment reply holding both ids and the nested StripePaymentSheet, none with
 * defaults.
 */
package bike.x.shared.models.api

import kotlinx.serialization.Serializable

@Serializable
data class StripePaymentResponse(
    val paymentId: String,
    val paymentRemoteId: String,
    val paymentSheet: StripePaymentSheet
)
