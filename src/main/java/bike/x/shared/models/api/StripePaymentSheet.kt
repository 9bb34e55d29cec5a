package bike.x.shared.models.api

import kotlinx.serialization.Serializable

/**
 * What the Stripe payment sheet needs: the customer and its ephemeral key, the merchant's
 * publishable key and the payment intent's client secret. No defaults, so decoding fails unless
 * all four are present.
 */
@Serializable
data class StripePaymentSheet(
    val customer: String,
    val ephemeralKey: String,
    val publishableKey: String,
    val paymentIntent: String,
)
