/*
 * Runs the step-by-step flow of picking up a bike from a locker at one parking spot, as a state
 * machine built on BaseLockerRequestRepo. initRepo watches the logged-in user's pickup request for
 * this spot, creates a request when none exists, and otherwise turns the request's status into a
 * starting state. next() advances the steps the user confirms. observeTakeAndChangeState, started
 * from init, handles the states that need work: opening the bike's lock and starting the journey.
 * requestJob is shared by initRepo and the StartJourney handling, which cancels it so the request
 * watch stops once the journey begins.
 */
package bike.x.shared.models.states

import bike.x.shared.models.data.Lock
import bike.x.shared.models.locker.PickupBikeRequest
import bike.x.shared.models.locker.RequestStatus
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.ParkingSpotsService
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.core.component.inject

class PickUpBikeFromLockerRequestStateRepo(
    val parkingSpotId: String,
) : BaseLockerRequestRepo<PickUpBikeFromLockerRequestState>(
    initialState = { PickUpBikeFromLockerRequestState.SelectingLocker },
) {
    private val parkingSpotService: ParkingSpotsService by inject()
    // Emits a new user document reference whenever the logged-in user changes. A null user is
    // dropped, so nothing is emitted while nobody is logged in. The path is the users collection
    // path, a slash, then the uid.
    private val userDocRefFlow: Flow<DocumentReference> =
        authService.loggedInUser
            .filterNotNull()
            .map {
                Firebase.firestore.document(FirestoreService.Collection.USERS.path + "/" + it.uid)
            }

    init {
        launch {
            observeTakeAndChangeState()
        }
    }

    // flatMapLatest drops the previous user's request stream as soon as a new user reference
    // arrives.
    private fun checkForActiveRequest(): Flow<PickupBikeRequest?> =
        userDocRefFlow.flatMapLatest {
            lockerService.pickUpBikeRequestByUserRef(it, parkingSpotId)
        }

    override fun initRepo() {
        requestJob?.cancel()
        requestJob = null
        requestJob =
            launch {
                // collectLatest cancels unfinished handling of an older value, including the
                // one-second delay, when a newer request arrives. Only the latest request creates
                // a request or sets the state.
                checkForActiveRequest().collectLatest { request ->
                    delay(1000)
                    if (request == null) {
                        createRequest()
                    } else {
                        initState(request)
                    }
                }
            }
    }

    // Moves each state that waits on the user to its next step. Any other state stays as it is.
    override fun next() {
        launchTakeAndChangeState {
            when (it) {
                is PickUpBikeFromLockerRequestState.LockerOpened -> it.openingLock()
                is PickUpBikeFromLockerRequestState.UnplugBikeFromLocker -> it.remove()
                is PickUpBikeFromLockerRequestState.RemoveBikeFromLocker -> it.unfold()
                is PickUpBikeFromLockerRequestState.UnfoldBikeFromLocker -> it.closeLocker()
                is PickUpBikeFromLockerRequestState.CloseLocker -> it.startJourney()
                else -> it.remain()
            }
        }
    }

    // Calls createPickUpRequest once for each user reference emitted. Because of collect, this
    // does not return until userDocRefFlow completes.
    private suspend fun createRequest() {
        userDocRefFlow
            .map { lockerService.createPickUpRequest(it, parkingSpotId) }
            .collect()
    }

    private suspend fun initState(pickUpBikeRequest: PickupBikeRequest) {
        takeAndChangeState {
            // A request without both a bike and a locker leaves the current state unchanged.
            if (pickUpBikeRequest.bike != null && pickUpBikeRequest.locker != null) {
                {
                    when (RequestStatus(pickUpBikeRequest.status)) {
                        // NEW and PENDING requests start at LockerSelected, and APPROVED requests
                        // start at LockerOpened.
                        RequestStatus.PENDING,
                        RequestStatus.NEW,
                        ->
                            PickUpBikeFromLockerRequestState.LockerSelected(
                                pickUpBikeRequest.bike.id,
                                pickUpBikeRequest.locker.id,
                            )

                        RequestStatus.APPROVED ->
                            PickUpBikeFromLockerRequestState.LockerOpened(
                                pickUpBikeRequest.bike.id,
                                pickUpBikeRequest.locker.id,
                            )

                        RequestStatus.REJECTED -> TODO()
                    }
                }
            } else {
                it.remain()
            }
        }
    }

    override suspend fun observeTakeAndChangeState() {
        stateFlow.collect {
            // Each emitted state launches its own take-and-change step.
            launchTakeAndChangeState {
                when (it) {
                    is PickUpBikeFromLockerRequestState.OpeningLock -> {
                        // The steps run in order. The locker lock is set, then the bike is
                        // connected and unlocked, and the flow moves to unplug only after the lock
                        // reports unlocked. A missing bike or lock throws instead.
                        val bike = bikeService.bikeById(it.bikeId).first()
                        val lock = bike?.lock?.first()
                        if (bike != null && lock != null) {
                            axaLockerService.setLockerLock(lock)
                            bike.connect()
                            bike.unlock()
                            waitForLockOpen(lock)
                            it.unplug()
                        } else {
                            throw Exception("Bike or lock can not be null")
                        }
                    }
                    is PickUpBikeFromLockerRequestState.StartJourney -> {
                        // The request watch is stopped before the journey starts, so later request
                        // updates cannot reset the state.
                        requestJob?.cancel()
                        requestJob = null
                        startJourney(it.bikeId, parkingSpotId)
                        it.remain()
                    }
                    else ->
                        it.remain()
                }
            }
        }
    }

    private suspend fun startJourney(bikeId: String, parkingSpotId: String) {
        val bike = bikeService.bikeById(bikeId).filterNotNull().first()
        val parkingSpot = parkingSpotService.parkingSpot(parkingSpotId).first()
        val startCoordinates = parkingSpot.location.geopoint
        // The previous spot is passed only when the bike's recorded spot differs. For example, a
        // bike recorded at "A" and picked up at "B" gives "A"; the same spot gives null.
        val lastParkingSpotId = if (bike.parkingSpotId != parkingSpotId) bike.parkingSpotId else null

        journeysService.start(
            bike,
            parkingSpotId,
            startCoordinates,
            lastParkingSpotId,
        )
    }

    // Suspends until the lock state first reads UNLOCKED, skipping null and every other state.
    private suspend fun waitForLockOpen(lock: Lock) {
        lock.state
            .filterNotNull()
            .filter {
                it == Lock.LockState.UNLOCKED
            }.first()
    }
}
