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
    @Suppress("UNUSED_PARAMETER")
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration) {
        Handler(Looper.getMainLooper()).post {
            val result = if (PaymentConfiguration.current == null) {
                PaymentSheetResult.Failed(IllegalStateException("PaymentConfiguration.init was not called"))
            } else {
                // Unpaid: the user closed the sheet.
                PaymentSheetResult.Canceled
            }
            callback.onPaymentSheetResult(result)
        }
    }

    class Configuration(
        merchantDisplayName: String,
        customer: CustomerConfiguration?,
        allowsDelayedPaymentMethods: Boolean,
        allowsPaymentMethodsRequiringShippingAddress: Boolean,
    )

    class CustomerConfiguration(id: String, ephemeralKeySecret: String)
}

/**
 * One sheet per composition; its answers go to the latest [paymentResultCallback].
 */
@Composable
fun rememberPaymentSheet(paymentResultCallback: PaymentSheetResultCallback): PaymentSheet {
    val callback by rememberUpdatedState(paymentResultCallback)
    return remember { PaymentSheet { callback.onPaymentSheetResult(it) } }
}
