// Stand-in for Stripe's Android SDK (com.stripe.android.paymentsheet, a billing service): a payment
// sheet that shows no payment form and takes no payment, so it answers unpaid (Canceled). Not
// Stripe's code; see README.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.stripe.android.PaymentConfiguration

class PaymentSheet internal constructor(private val callback: PaymentSheetResultCallback) {

    /**
     * The answer reaches the callback later on the main thread, as it does when a real sheet is
     * closed, never from inside this call.
     */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        Handler(Looper.getMainLooper()).post {
            val result = if (PaymentConfiguration.current == null) {
                PaymentSheetResult.Failed(IllegalStateException("PaymentConfiguration.init was not called"))
            } else {
                presenter(paymentIntentClientSecret, configuration)
            }
            callback.onPaymentSheetResult(result)
        }
    }

    class Configuration(
        val merchantDisplayName: String,
        val customer: CustomerConfiguration? = null,
        val allowsDelayedPaymentMethods: Boolean = false,
        val allowsPaymentMethodsRequiringShippingAddress: Boolean = false,
    )

    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    companion object {
        /**
         * Gives the answer of a presented sheet from its client secret and configuration. The
         * stand-in answers unpaid (the user closed the sheet). Main code never sets this; only a
         * test may replace it, e.g. to answer [PaymentSheetResult.Completed].
         */
        var presenter: (paymentIntentClientSecret: String, configuration: Configuration?) -> PaymentSheetResult =
            { _, _ -> PaymentSheetResult.Canceled }
    }
}

/**
 * One sheet per composition; its answers go to the latest [paymentResultCallback].
 */
@Composable
fun rememberPaymentSheet(paymentResultCallback: PaymentSheetResultCallback): PaymentSheet {
    val callback by rememberUpdatedState(paymentResultCallback)
    return remember { PaymentSheet { callback.onPaymentSheetResult(it) } }
}
