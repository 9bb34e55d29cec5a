package bike.x.shared.models.payment

/**
 * The platform-neutral answer of the Stripe payment sheet.
 */
sealed class StripePaymentResult {
    object Success : StripePaymentResult()
    object Canceled : StripePaymentResult()
    data class Failure(val message: String?) : StripePaymentResult()
}
