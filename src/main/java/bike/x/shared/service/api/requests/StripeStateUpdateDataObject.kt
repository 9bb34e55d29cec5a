/*
 * Serializable Stripe update object holding an id, a nullable customer and required metadata.
 */
package bike.x.shared.service.api.requests

import kotlinx.serialization.Serializable

@Serializable
data class StripeStateUpdateDataObject(
    val id: String,
    val customer: String?,
    val metadata: StripeStateUpdateMetadata
)
