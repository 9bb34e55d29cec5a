/*
 * Declares per-merchant lookups as flows: a display name and an optional charging configuration.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ChargingConfiguration
import kotlinx.coroutines.flow.Flow

interface MerchantsService {
    fun displayName(merchantId: MerchantId): Flow<String>
    fun chargingConfiguration(merchantId: MerchantId): Flow<ChargingConfiguration?>
}
