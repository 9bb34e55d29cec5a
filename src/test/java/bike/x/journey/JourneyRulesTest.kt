/*
 * Each test starts from a reset and reloaded seed. stored reads a document back as one JSON string
 * per field, and ids lists what a query's first snapshot holds, in order, so every check compares
 * plain strings.
 */
package bike.x.journey

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.JourneyData
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.FirestoreService.Category
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import standin.SeedData

/**
 * The rules that ending a journey rests on: where each Firestore category lives and what its query
 * selects, the stamps and the one commit of the batch helpers, and how bike types are read.
 */
@RunWith(RobolectricTestRunner::class)
class JourneyRulesTest {

    private val firestoreService get() = GlobalContext.get().get<FirestoreService>()
    private val journeys = Category.Journeys("user-1")
    private val journey = JourneyData(user = Category.Users.document("user-1"), bike = Category.Bikes().document("bike-2"))

    /**
     * Values become their JSON text: a string field keeps its quotes ("\"finished\""), while a
     * number or boolean has none ("2", "true"). getValue throws if the path is not stored.
     */
    private fun stored(path: String) = Firebase.firestore.documents.value.getValue(path).mapValues { it.value.toString() }
    private fun ids(query: Query) = runBlocking { query.snapshots.first().documents.map { it.id } }

    @Before
    fun setUp() {
        SeedData.reset()
        SeedData.load()
    }

    @Test
    fun categoryPathsAndQueries() {
        // Given document id "x", every category must build this path. Journeys ignores its user
        // and sits at the top level.
        mapOf(
            Category.Keys("L1") to "locks/L1/keys/x",
            Category.Subscriptions("U7") to "users/U7/subscriptions/x",
            Category.ChargingConfiguration("m") to "merchants/m/merchantConfigs/x",
            Category.PaymentConfiguration("p") to "subscriptionPlans/p/paymentConfigurations/x",
            Category.DropOffBikeRequest("s") to "parkingSpots/s/dropOffBikeRequests/x",
            Category.Lockers("s") to "parkingSpots/s/lockers/x",
            Category.Journeys("u") to "journeys/x",
        ).forEach { (category, path) -> assertEquals(path, category.document("x").path) }
        // Giving Bikes a spot narrows the query to that spot's bikes; without one, it selects all
        // three seeded bikes.
        assertEquals(listOf("bike-1", "bike-2"), ids(Category.Bikes("spot-lockers").query()))
        assertEquals(listOf("bike-1", "bike-2", "bike-3"), ids(Category.Bikes().query()))
        SeedData.load("""{"documents": {"journeys": {"j-1": {"user": {"__ref": "users/user-1"}}, "j-2": {"user": {"__ref": "users/user-2"}}}}}""")
        // Only j-1 refers to users/user-1, so the Journeys query filters on the user reference.
        assertEquals(listOf("j-1"), ids(journeys.query()))
    }

    @Test
    fun batchHelpersStampAndCommitOnce() = runBlocking {
        // The cast throws if create returned a failure, so a failed create stops the test here.
        val ref = (firestoreService.create(journeys, journey) as PerformActionState.Success).value
        val created = stored(ref.path)
        assertEquals(listOf("true", "2", "0"), listOf("active", "majorVersion", "minorVersion").map { created[it] })
        // Creation writes its three timestamps with one value.
        assertEquals(created["creationTimestamp"], created["activationTimestamp"])
        assertEquals(created["creationTimestamp"], created["updatedTimestamp"])

        SeedData.load("""{"documents": {"journeys": {"j-1": {"user": {"__ref": "users/user-1"}, "bike": {"__ref": "bikes/bike-2"}}}}}""")
        firestoreService.update(journeys, journey.copy(documentID = "j-1", status = "finished"))
        val updated = stored("journeys/j-1")
        // The update writes the new status but no creation or deactivation stamp; a key that is
        // not stored reads as null.
        assertEquals(listOf("\"finished\"", null, null), listOf("status", "creationTimestamp", "deactivationTimestamp").map { updated[it] })
        assertTrue(updated["updatedTimestamp"]!!.contains("seconds"))
        firestoreService.deactivate(journeys, journey.copy(documentID = "j-1"))
        val deactivated = stored("journeys/j-1")
        assertEquals("false", deactivated["active"])
        assertTrue(deactivated["deactivationTimestamp"]!!.contains("seconds"))

        // One commit after the block: a later write that fails, or a throw, leaves the earlier create unwritten.
        val before = Firebase.firestore.documents.value
        // The update targets a document that does not exist, which fails this batch.
        val missing = firestoreService.batch { create(journeys, journey.copy()); update(journeys, journey.copy(documentID = "missing")) }
        val thrown = firestoreService.batch { create(journeys, journey.copy()); error("stop") }
        assertTrue(missing is PerformActionState.Failure && thrown is PerformActionState.Failure)
        // Comparing the key sets shows that neither batch added a journey.
        assertEquals(before.keys, Firebase.firestore.documents.value.keys)
    }

    @Test
    fun bikeTypeParsing() {
        assertEquals(BikeType.E_BIKE, BikeType("E-Bike"))
        assertEquals(BikeType.E_BIKE_LOCKER, BikeType("ebike_locker"))
        assertEquals(BikeType.E_BIKE_FIETSZAK, BikeType("e-bike_fietszak"))
        // Null, the empty string, the enum name itself and unknown words all fall back to
        // STANDARD.
        listOf(null, "", "E_BIKE", "unicycle").forEach { assertEquals(BikeType.STANDARD, BikeType(it)) }
    }
}
