/*
 * Serializable Stripe state-update request body, pairing an event type with its data payload.
 */
package bike.x.shared.service.api.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If api_version is absent when decoding, apiVersion falls back to defaultStripeApiVersion.
 */
@Serializable
data class StripeStateUpdateBody(
  val type: String,
  val data: StripeStateUpdateData,
  @SerialName("api_version") val apiVersion: String = defaultStripeApiVersion,
)
