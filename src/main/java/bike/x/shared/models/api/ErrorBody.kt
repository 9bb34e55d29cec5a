/*
 * Holds an error payload decoded with kotlinx.serialization, where each absent field defaults to
 * null.
 */
package bike.x.shared.models.api

import kotlinx.serialization.Serializable

@Serializable
data class ErrorBody(
    val statusCode: Int? = null,
    val message: String? = null,
    val error: String? = null
)
