package bike.x.shared.models.payment

/**
 * The merchant as the Stripe payment sheet names it.
 */
data class MerchantStripeConfig(
    val merchantId: String,
    val displayName: String,
)
