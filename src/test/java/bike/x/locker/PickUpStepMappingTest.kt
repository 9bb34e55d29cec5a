package bike.x.locker

import bike.x.AppHost
import bike.x.shared.models.states.PickUpBikeFromLockerRequestState
import bike.x.shared.models.states.PickUpBikeFromLockerRequestStateRepo
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.parameter.parametersOf
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

/**
 * The pick-up request's status as the repo turns it into a step. At spot-charge, which has no lockers,
 * the locker backend leaves the request alone, so the test writes what it answers.
 */
@RunWith(RobolectricTestRunner::class)
class PickUpStepMappingTest {

    @Test
    fun requestStatusGivesTheStep() {
        AppHost.prepare()
        AppHost.signIn()
        val repo = KoinPlatform.getKoin().get<PickUpBikeFromLockerRequestStateRepo> { parametersOf("spot-charge") }
        val errors = mutableListOf<Throwable>()
        val scope = MainScope().apply { launch { repo.errors.collect { errors += it } } }
        repo.initRepo()
        AppHost.idle(1500)
        // The created request has no locker yet: the repo keeps selecting one.
        val path = Firebase.firestore.documents.value.keys.single { it.startsWith("parkingSpots/spot-charge/pickUpBikeRequests/") }
        assertEquals(PickUpBikeFromLockerRequestState.SelectingLocker, repo.stateFlow.value)

        fun answer(status: String?): PickUpBikeFromLockerRequestState {
            Firebase.firestore.documents.update {
                it + (path to JsonObject(it.getValue(path) + mapOf(
                    "bike" to JsonObject(mapOf("__ref" to JsonPrimitive("bikes/bike-3"))),
                    "locker" to JsonObject(mapOf("__ref" to JsonPrimitive("parkingSpots/spot-charge/lockers/locker-9"))),
                    "status" to JsonPrimitive(status),
                )))
            }
            AppHost.idle(1500)
            return repo.stateFlow.value
        }
        val selected = PickUpBikeFromLockerRequestState.LockerSelected("bike-3", "locker-9")
        val opened = PickUpBikeFromLockerRequestState.LockerOpened("bike-3", "locker-9")
        assertEquals(selected, answer(null))
        assertEquals(opened, answer("approved"))
        assertEquals(selected, answer("pending"))
        // A rejection is reported, not thrown at the app, and the step stays.
        assertEquals(selected, answer("rejected"))
        assertEquals(1, errors.size)
        repo.cancel()
        scope.cancel()
    }
}
