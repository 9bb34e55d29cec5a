/*
 * Serializable wrapper holding the update's data object.
 */
package bike.x.shared.service.api.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key object maps onto the property obj.
 */
@Serializable
data class StripeStateUpdateData(
  @SerialName("object") val obj: StripeStateUpdateDataObject,
)
