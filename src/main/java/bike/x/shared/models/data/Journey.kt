package bike.x.shared.models.data

import bike.x.shared.service.JourneyFirestoreService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A journey over its [JourneyData]. [status] follows the stored document.
 */
class Journey(
    val data: JourneyData
) : KoinComponent {
    private val journeyFirestoreService: JourneyFirestoreService by inject()

    /**
     * Throws on construction if data has no documentID.
     */
    val uid = data.documentID!!
    val bikeId = data.bike.id

    /**
     * The parking spot where the journey started.
     */
    val parkingSpotId = data.parkingSpot?.id

    val status: Flow<JourneyStatus> = journeyFirestoreService.journey(data.user.id, uid)
        .filterNotNull()
        .map { JourneyStatus(it.status) }

    /**
     * Pending journeys wait to be started; active and paused ones are under way.
     */
    enum class JourneyStatus(val status: String) {
        Pending("pending"),
        Active("active"),
        Paused("paused"),
        Finished("finished");

        companion object {
            /**
             * Matches case-insensitively; null or an unknown status reads as pending.
             */
            operator fun invoke(status: String?): JourneyStatus =
                entries.find { it.status.equals(status, ignoreCase = true) } ?: Pending
        }
    }

    override fun toString() = "${super.toString()} (id: $uid bike: $bikeId status: ${data.status})"
}
