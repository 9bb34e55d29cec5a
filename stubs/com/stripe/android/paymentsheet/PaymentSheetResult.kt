// Stand-in for Stripe's Android SDK (com.stripe.android.paymentsheet, a billing service): the
// answers of a presented payment sheet. Not Stripe's code; see README.
package com.stripe.android.paymentsheet

/**
 * How a presented [PaymentSheet] ended: paid, closed by the user (unpaid), or failed.
 */
sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

/**
 * Receives the answer of a presented [PaymentSheet].
 */
fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
