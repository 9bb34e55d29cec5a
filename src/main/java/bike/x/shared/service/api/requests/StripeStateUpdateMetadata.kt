/*
 * Serializable Stripe update metadata; only the plan and merchant ids may be missing from input,
 * and they default to null.
 */
package bike.x.shared.service.api.requests

import kotlinx.serialization.Serializable

@Serializable
data class StripeStateUpdateMetadata(
    val isNative: String,
    val id: String,
    val userId: String?,
    val subscriptionId: String?,
    val subscriptionPlanId: String? = null,
    val merchantId: String? = null,
)
