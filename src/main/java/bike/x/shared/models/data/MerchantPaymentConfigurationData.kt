package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.Serializable

/**
 * Only setupFee and isNative have defaults, so only they may be absent when decoding.
 */
@Serializable
/**
 * A class that provides information on how to configure a Merchant.
 */
data class MerchantPaymentConfigurationData(
    override var documentID: String?,
    val provider: String,
    val setupFee: Double? = null,
    val isNative: Boolean? = false,
) : FirestoreIdentifiable
