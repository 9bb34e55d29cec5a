package bike.x.shared.models.links

import kotlinx.serialization.Serializable

/**
 * The link of a temporary reservation made through a mobility provider: the token of the
 * reservation's user. The reservations themselves are stored under that user.
 */
@Serializable
data class TompWithReservationAuthLink(
    override val token: String,
) : BaseAuthLink
