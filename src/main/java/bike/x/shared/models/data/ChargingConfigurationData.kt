package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable
import kotlinx.serialization.Serializable

/**
 * The document merchants/{merchantId}/merchantConfigs/charging: what a rider is told to do to
 * charge a bike at a parking spot that requires charging.
 */
@Serializable
data class ChargingConfigurationData(
    override var documentID: String? = null,
    val title: String,
    val instructions: String,
) : FirestoreIdentifiable
