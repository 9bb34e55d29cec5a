/*
 * Declares the journey contract: starting, pausing (plain or by button), resuming and finishing a
 * ride, plus flows that expose active, finished, last or single journeys and change sets.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.coroutines.flow.Flow

interface JourneysService {
    /**
     * Unlike the other actions, start is not a suspend function, so callers need no coroutine and
     * get no completion to await.
     */
    fun start(
        bike: Bike,
        parkingSpotId: String,
        startingLocation: GeoPoint?,
        startingBikeParkingSpotId: ParkingSpotId?,
    )

    suspend fun pause(journey: Journey, currentLocation: GeoPoint?)

    suspend fun pauseWithButton(journey: Journey, currentLocation: GeoPoint?)

    suspend fun resume(bike: Bike, journey: Journey, currentLocation: GeoPoint?)

    /**
     * The journey is nullable here, while bike, spot and finishing location are required.
     */
    suspend fun finish(
        journey: Journey?,
        bike: Bike,
        parkingSpotId: ParkingSpotId,
        finishingLocation: GeoPoint,
        isBikeDamaged: Boolean,
        bikeDefect: String?,
    )

    val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>>
    val activeJourneys: Flow<List<Journey>>
    val finishedJourneys: Flow<List<Journey>>
    val lastJourney: Flow<Journey?>
    fun journeyById(journeyId: String): Flow<Journey?>
}
