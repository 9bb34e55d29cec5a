/*
 * Declares live lookups of payment configuration, keyed by subscription plan or by merchant, where
 * null means nothing usable.
 */
package bike.x.shared.service

import bike.x.shared.models.data.MerchantPaymentConfiguration
import bike.x.shared.models.data.PaymentConfiguration
import kotlinx.coroutines.flow.Flow

interface PaymentConfigurationsService {
    fun configurationForPlan(subscriptionPlanId: String): Flow<PaymentConfiguration?>
    fun configurationForMerchant(merchantId: String): Flow<MerchantPaymentConfiguration?>
}
