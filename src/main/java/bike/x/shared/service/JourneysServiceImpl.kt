package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Journey.JourneyStatus
import bike.x.shared.models.data.JourneyData
import bike.x.shared.util.PerformActionState
import com.dranoren.kaluga.logging.debug
import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent

/**
 * The signed-in user's journeys; the flows are empty while signed out.
 */
class JourneysServiceImpl : JourneysService, KoinComponent {

    private val journeyFirestoreService: JourneyFirestoreService by safeInject()
    private val userAuthService: UserAuthService by safeInject()
    private val coroutineScope = MainScope()

    private val journeys: Flow<List<Journey>>
        get() = userAuthService.authUserState.forLoggedInUser(emptyList()) { user ->
            journeyFirestoreService.journeys(user.uid).map { journeys -> journeys.map { Journey(it) } }
        }

    /**
     * Writes a new active journey of the signed-in user once one is signed in.
     */
    override fun start(
        bike: Bike,
        parkingSpotId: String,
        startingLocation: GeoPoint?,
        startingBikeParkingSpotId: ParkingSpotId?,
    ) {
        coroutineScope.launch {
            val user = userAuthService.loggedInUser.first()
            val journeyData = JourneyData(
                user = FirestoreService.Category.Users.document(user.uid),
                bike = FirestoreService.Category.Bikes().document(bike.uid),
                status = JourneyStatus.Active.status,
                parkingSpot = FirestoreService.Category.ParkingSpots().document(parkingSpotId),
                startLocation = startingLocation,
                startingBikeParkingSpot = startingBikeParkingSpotId?.let { FirestoreService.Category.ParkingSpots().document(it) },
            )
            when (val result = journeyFirestoreService.create(journeyData)) {
                is PerformActionState.Success -> debug("Journey started ${result.value.path}")
                is PerformActionState.Failure -> debug("Can't start journey: $result")
            }
        }
    }

    override suspend fun pause(journey: Journey, currentLocation: GeoPoint?) =
        updateStatus(journey, JourneyStatus.Paused, currentLocation, pausedWithButton = false)

    /**
     * Like [pause], for a journey paused by closing the lock with its button.
     */
    override suspend fun pauseWithButton(journey: Journey, currentLocation: GeoPoint?) =
        updateStatus(journey, JourneyStatus.Paused, currentLocation, pausedWithButton = true)

    /**
     * Opens the bike's lock and sets the journey active again.
     */
    override suspend fun resume(bike: Bike, journey: Journey, currentLocation: GeoPoint?) {
        bike.connect()
        bike.unlock()
        updateStatus(journey, JourneyStatus.Active, currentLocation, pausedWithButton = null)
    }

    /**
     * Stores the journey's new status and, where known, the current location as its last.
     */
    private suspend fun updateStatus(journey: Journey, status: JourneyStatus, currentLocation: GeoPoint?, pausedWithButton: Boolean?) {
        update(journey.data.copy(
            status = status.status,
            lastKnownLocation = currentLocation ?: journey.data.lastKnownLocation,
            pausedWithButton = pausedWithButton,
        ))
    }

    /**
     * Without a journey, the signed-in user's unfinished journey with the bike is finished. Stores
     * where it ended, and whether and how the bike is damaged.
     */
    override suspend fun finish(
        journey: Journey?,
        bike: Bike,
        parkingSpotId: ParkingSpotId,
        finishingLocation: GeoPoint,
        isBikeDamaged: Boolean,
        bikeDefect: String?,
    ) {
        val finishingJourney = journey
            ?: activeJourneys.first().find { it.bikeId == bike.uid }
            ?: throw IllegalStateException("No journey with bike ${bike.uid} to finish")
        update(finishingJourney.data.copy(
            status = JourneyStatus.Finished.status,
            endParkingSpot = FirestoreService.Category.ParkingSpots().document(parkingSpotId),
            endLocation = finishingLocation,
            lastKnownLocation = finishingLocation,
            isBikeDamaged = isBikeDamaged,
            bikeDefect = bikeDefect,
        ))
    }

    /**
     * A failed write is thrown, so the caller can tell the rider.
     */
    private suspend fun update(journeyData: JourneyData) {
        when (val result = journeyFirestoreService.update(journeyData)) {
            is PerformActionState.Success -> debug("Journey updated ${result.value.path}: ${journeyData.status}")
            is PerformActionState.Failure -> throw result.exception
        }
    }

    override val journeyChanges: Flow<FirestoreService.ActiveToRemovedDocuments<Journey>>
        get() = userAuthService.authUserState.forLoggedInUser(FirestoreService.ActiveToRemovedDocuments(emptyList(), emptyList())) { user ->
            journeyFirestoreService.journeyChanges(user.uid).map { changes ->
                FirestoreService.ActiveToRemovedDocuments(
                    changes.active.map { Journey(it) },
                    changes.removed.map { Journey(it) },
                )
            }
        }

    /**
     * The journeys not finished yet: pending, active and paused.
     */
    override val activeJourneys: Flow<List<Journey>>
        get() = journeys.map { journeys -> journeys.filter { JourneyStatus(it.data.status) != JourneyStatus.Finished } }

    override val finishedJourneys: Flow<List<Journey>>
        get() = journeys.map { journeys -> journeys.filter { JourneyStatus(it.data.status) == JourneyStatus.Finished } }

    /**
     * The most recently created journey; journeys whose creation time is not resolved yet count
     * as the most recent.
     */
    override val lastJourney: Flow<Journey?>
        get() = journeys.map { journeys ->
            journeys.maxWithOrNull(compareBy<Journey>(
                { it.data.creationTimestamp?.seconds ?: Long.MAX_VALUE },
                { it.data.creationTimestamp?.nanoseconds ?: Int.MAX_VALUE },
            ))
        }

    override fun journeyById(journeyId: String): Flow<Journey?> =
        userAuthService.authUserState.forLoggedInUser(null) { user ->
            journeyFirestoreService.journey(user.uid, journeyId).map { journey -> journey?.let { Journey(it) } }
        }
}
