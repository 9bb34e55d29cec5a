package bike.x.shared.models.data

/**
 * The state of the payment for a subscription, stored as the subscription document's
 * paymentState by the payment backend. INVALID is also a payment not set up yet.
 */
enum class PaymentState(val state: String) {
    VALID("valid"),
    PENDING("pending"),
    INVALID("invalid");

    companion object {
        /**
         * Matches case-insensitively; null or an unknown state counts as no valid payment.
         */
        operator fun invoke(state: String?): PaymentState =
            entries.find { it.state.equals(state, ignoreCase = true) } ?: INVALID
    }
}
