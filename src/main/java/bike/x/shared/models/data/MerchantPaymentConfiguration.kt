/*
 * Builds a merchant's payment configuration from its data record and turns the provider string
 * into a PaymentProvider value.
 */
package bike.x.shared.models.data

import bike.x.shared.models.PaymentProvider

/**
 * This class represents the payment configuration of a merchant
 */
class MerchantPaymentConfiguration(data: MerchantPaymentConfigurationData) {
    val uid:String
    val provider:PaymentProvider
    val isNativePayment:Boolean?
    val setupFee:Double?

    init {
        // Throws NullPointerException when the data has no document ID.
        uid = data.documentID!!
        provider = getPaymentProvider(data.provider)
        isNativePayment = data.isNative
        setupFee = data.setupFee
    }

    /**
     * Matching ignores case, and any unrecognized provider name such as "paypal" falls back to
     * MOLLIE.
     */
    private fun getPaymentProvider(from:String):PaymentProvider =
        when(from.lowercase()) {
            "stripe" -> PaymentProvider.STRIPE
            "mollie" -> PaymentProvider.MOLLIE
            "buckaroo" -> PaymentProvider.BUCKAROO
            else -> PaymentProvider.MOLLIE
        }
}
