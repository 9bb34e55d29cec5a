package bike.x.shared.models.links

import bike.x.shared.models.data.BikeTrack
import bike.x.shared.service.api.DateSerializer
import com.dranoren.kaluga.base.utils.KalugaDate
import kotlinx.serialization.Serializable

/**
 * The link of a booking: the token, when the booking starts and ends (ISO dates such as
 * 2024-05-01T10:00:00.000Z) and its bike tracks.
 */
@Serializable
data class BookingReservationAuthLink(
    override val token: String,
    @Serializable(with = DateSerializer::class)
    val startsAt: KalugaDate,
    @Serializable(with = DateSerializer::class)
    val endsAt: KalugaDate,
    val bikeTracks: List<BikeTrack>,
) : BaseAuthLink
