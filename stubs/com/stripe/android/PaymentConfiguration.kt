// Stand-in for Stripe's Android SDK (com.stripe.android, a billing service): not Stripe's code, and
// no payment is ever taken. Written from the app's calls only; see README.
package com.stripe.android

import android.content.Context

/**
 * Holds the publishable key that a presented [com.stripe.android.paymentsheet.PaymentSheet] needs;
 * a sheet presented before [init] answers Failed.
 */
class PaymentConfiguration private constructor(val publishableKey: String) {

    companion object {
        internal var current: PaymentConfiguration? = null
            private set

        /**
         * The stand-in talks to no server, so the context is only taken as the SDK takes it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun init(context: Context, publishableKey: String) {
            current = PaymentConfiguration(publishableKey)
        }
    }
}
