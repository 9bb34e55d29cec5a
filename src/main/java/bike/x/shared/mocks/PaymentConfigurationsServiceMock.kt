package bike.x.shared.mocks

import bike.x.shared.models.data.MerchantPaymentConfiguration
import bike.x.shared.models.data.MerchantPaymentConfigurationData
import bike.x.shared.models.data.PaymentConfiguration
import bike.x.shared.models.data.PaymentConfigurationData
import bike.x.shared.service.PaymentConfigurationsService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Payment configurations held in memory; tests set them.
 */
class PaymentConfigurationsServiceMock : PaymentConfigurationsService {

    /**
     * The fee per period of each plan, by plan id; a plan without one has no configuration.
     */
    val periodFees = MutableStateFlow<Map<String, Double>>(emptyMap())

    /**
     * The payment provider of each merchant and whether it pays in the app, by merchant id; a
     * merchant without one pays with Stripe in the app.
     */
    val merchantProviders = MutableStateFlow<Map<String, Pair<String, Boolean>>>(emptyMap())

    override fun configurationForPlan(subscriptionPlanId: String): Flow<PaymentConfiguration?> =
        periodFees.map { fees ->
            fees[subscriptionPlanId]?.let { PaymentConfiguration(PaymentConfigurationData(subscriptionPlanId, periodFee = it)) }
        }

    override fun configurationForMerchant(merchantId: String): Flow<MerchantPaymentConfiguration?> =
        merchantProviders.map { providers ->
            val (provider, isNative) = providers[merchantId] ?: ("stripe" to true)
            MerchantPaymentConfiguration(MerchantPaymentConfigurationData(merchantId, provider, isNative = isNative))
        }
}
