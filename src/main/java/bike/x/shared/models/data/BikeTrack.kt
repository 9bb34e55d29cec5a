package bike.x.shared.models.data

import kotlinx.serialization.Serializable

/**
 * One track of a booking: how many bikes it allows at once.
 */
@Serializable
data class BikeTrack(
    val maxAllowed: Int,
)
