// Stand-in for Stripe's Android SDK (com.stripe.android, a billing service): not Stripe's code, and
// no payment is ever taken. Written from the app's calls only; see README.
package com.stripe.android

import android.content.Context

/**
 * The SDK set up with a publishable key, which a presented
 * [com.stripe.android.paymentsheet.PaymentSheet] needs; a sheet presented before [init] answers Failed.
 */
class PaymentConfiguration private constructor() {

    companion object {
        internal var current: PaymentConfiguration? = null
            private set

        /**
         * The stand-in talks to no server, so the context and the key are only taken as the SDK takes them.
         */
        @Suppress("UNUSED_PARAMETER")
        fun init(context: Context, publishableKey: String) {
            current = PaymentConfiguration()
        }
    }
}
