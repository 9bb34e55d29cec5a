/*
 * Runs a bike drop-off into a locker as a sequence of DropOffBikeFromLockerRequestState values,
 * starting at SelectingLocker. initRepo watches the logged-in user's drop-off request for this
 * parking spot. It creates a request when none exists and otherwise turns the request's status
 * into a state. next moves through the steps the user confirms, while observeTakeAndChangeState
 * runs the automatic CloseLock and EndJourney steps. Both request creation and lookup read the
 * shared user document reference flow.
 */
package bike.x.shared.models.states

import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.Lock
import bike.x.shared.models.locker.DropOffBikeRequest
import bike.x.shared.models.locker.RequestStatus
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.util.toGeoPoint
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class DropOffBikeFromLockerRequestStateRepo(
    val journeyId: String,
    val parkingSpotId: String,
    val bikeId: String
) : BaseLockerRequestRepo<DropOffBikeFromLockerRequestState>({ DropOffBikeFromLockerRequestState.SelectingLocker }) {
    private val locationService: LocationService by inject()

    // Null users are dropped, so nothing downstream runs until someone is logged in. A new
    // reference is emitted each time the logged-in user changes.
    private val userDocRefFlow = authService.loggedInUser
        .filterNotNull()
        .map {
            Firebase.firestore.document("${FirestoreService.Collection.USERS.path}/${it.uid}")
        }

    init {
        // Started at construction, so the automatic steps are watched even before initRepo is
        // called.
        launch {
            observeTakeAndChangeState()
        }
    }

    override fun initRepo() {
        // Cancelling the previous job keeps repeated initRepo calls from leaving two collectors
        // that could each create a request.
        requestJob?.cancel()
        requestJob = null
        requestJob = launch {
            checkForActiveRequest().collectLatest {
                // Each emission waits one second before it is acted on. Because of collectLatest,
                // an emission arriving within that second cancels and replaces the pending one.
                delay(1000)
                if (it == null) {
                    createRequest()
                } else {
                    initState(it)
                }
            }
        }
    }

    override suspend fun observeTakeAndChangeState() {
        stateFlow.collect {
            launchTakeAndChangeState { it ->
                when (it) {
                    is DropOffBikeFromLockerRequestState.CloseLock -> {
                        // If the bike is not found, no lock steps run, but the state still moves
                        // on through fold.
                        val bike = bikeService.bikeById(it.bikeId).first()
                        bike?.connect()
                        bike?.lock()
                        val lock = bike?.lock?.first()
                        lock?.let {
                            axaLockerService.setLockerLock(it)
                            // Suspends with no timeout until the lock reports LOCKED, so the fold
                            // step waits for the physical lock.
                            waitForLockClose(it)
                        }
                        it.fold()
                    }
                    is DropOffBikeFromLockerRequestState.EndJourney -> {
                        // The order matters: the journey must reach Finished before the locker
                        // lock is cleared. Then request observation is stopped so the ended
                        // request is not turned back into a state.
                        endJourney(journeyId, parkingSpotId)
                        waitForJourneyEnd(journeyId)
                        axaLockerService.clearLockerLock()
                        requestJob?.cancel()
                        requestJob = null
                        it.finish()
                    }
                    else -> {
                        it.remain()
                    }
                }
            }
        }
    }

    override fun next() {
        // In order, confirming moves LockerOpened to closeLock, FoldBike to putBikeIntoLocker,
        // PutBikeIntoLocker to plug, PlugBike to closeLocker and CloseLocker to endJourney. Every
        // other state is kept.
        launchTakeAndChangeState { it ->
            when (it) {
                is DropOffBikeFromLockerRequestState.LockerOpened -> {
                    it.closeLock()
                }
                is DropOffBikeFromLockerRequestState.FoldBike -> {
                    it.putBikeIntoLocker()
                }
                is DropOffBikeFromLockerRequestState.PutBikeIntoLocker -> {
                    it.plug()
                }
                is DropOffBikeFromLockerRequestState.PlugBike -> {
                    it.closeLocker()
                }
                is DropOffBikeFromLockerRequestState.CloseLocker -> {
                    it.endJourney()
                }
                else -> {
                    it.remain()
                }
            }
        }
    }

    private suspend fun createRequest() {
        // Suspends until a user is logged in.
        val reference: DocumentReference = userDocRefFlow.first()
        lockerService.createDropOffRequest(reference, parkingSpotId, bikeId)
    }

    private suspend fun initState(dropOffBikeRequest: DropOffBikeRequest) {
        takeAndChangeState {
            val bike = dropOffBikeRequest.bike
            val locker = dropOffBikeRequest.locker
            // If the request has no bike or no locker, the current state is kept.
            if (bike != null && locker != null)
                suspend {
                    when(RequestStatus(dropOffBikeRequest.status)) {
                        RequestStatus.REJECTED -> {
                            throw NotImplementedError()
                        }
                        // A request that is still NEW or PENDING shows the locker as selected, and
                        // only APPROVED opens it.
                        RequestStatus.NEW, RequestStatus.PENDING -> {
                            DropOffBikeFromLockerRequestState.LockerSelected(
                                bike.id, locker.id
                            )
                        }
                        RequestStatus.APPROVED -> {
                            DropOffBikeFromLockerRequestState.LockerOpened(
                                bike.id, locker.id
                            )
                        }
                    }
                }
            else it.remain()
        }
    }

    private fun checkForActiveRequest(): Flow<DropOffBikeRequest?> =
        userDocRefFlow.flatMapLatest {
            lockerService
                .dropOffBikeRequestByUserRef(it, parkingSpotId)
        }

    private suspend fun endJourney(journeyId: String, parkingSpotId: String) {
        val journey = journeysService.journeyById(journeyId)
            .first()
        // A missing location or bike throws before finish is called, so the journey is left
        // unfinished.
        val location =
            locationService.getKnownLocationOrNull().firstOrNull()?.toGeoPoint()
                ?: throw Exception("Finish location not found")
        val bike = bikeService.bikeById(bikeId).first() ?: throw Exception("Bike not found")
        journeysService.finish(journey, bike, parkingSpotId, location, false, null)
    }

    private suspend fun waitForLockClose(lock: Lock) {
        // Null states are skipped, and the wait returns on the first LOCKED value.
        lock.state.filterNotNull().filter {
            it == Lock.LockState.LOCKED
        }.first()
    }

    private suspend fun waitForJourneyEnd(journeyId: String) {
        // Follows the status of the latest non-null journey and returns on the first Finished.
        journeysService.journeyById(journeyId)
            .filterNotNull()
            .flatMapLatest {
                it.status
            }
            .filter {
                it == Journey.JourneyStatus.Finished
            }
            .first()
    }
}
