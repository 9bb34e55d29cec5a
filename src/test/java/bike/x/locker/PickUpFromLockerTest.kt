/*
 * setUp signs in with a valid payment and a set Gps position, then opens the Central Station
 * Lockers sheet and selects a bike. With fixed idles between checks, it waits through the request
 * and the locker opening until locker L-001 is open. Each test then starts from that open-locker
 * step and either completes or breaks the lock step that follows.
 */
package bike.x.locker

import bike.x.AppHost
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.ui.MainActivity
import com.dranoren.kaluga.location.Gps
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.flow.update
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.AxaLockDevice

/**
 * Taking a bike out of a locker from MainActivity with the seed: alice at spot-lockers gets locker-1 (L-001) with bike-1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class PickUpFromLockerTest {

    private lateinit var activity: MainActivity
    /**
     * The !! throws if no device is registered under this address.
     */
    private val lock get() = AxaLockDevice["AA:00:00:00:00:01"]!!
    private val requests get() = Firebase.firestore.documents.value.filterKeys { it.startsWith(REQUESTS) }

    @Before
    fun setUp() {
        AppHost.prepare()
        AppHost.paymentState("valid")
        Gps.setPosition(52.3791, 4.9003)
        AppHost.signIn()
        activity = AppHost.launch().get()
        AppHost.idle(2000)
        click("Central Station Lockers")
        AppHost.idle(1000)
        click("Select a bike")
        assertShows("Selecting a locker")
        AppHost.idle(1500)
        // Selecting a bike leaves exactly one pick-up request document stored.
        assertEquals(1, requests.size)
        AppHost.idle(1000)
        assertShows("Opening locker L-001")
        AppHost.idle(2500)
        assertShows("Locker L-001 is open")
    }

    @After
    fun tearDown() {
        AppHost.close()
    }

    @Test
    fun takesTheBikeAndStartsTheJourney() {
        click("Next")
        assertShows("Opening the lock")
        AppHost.idle(2000)
        assertTrue(lock.isOpen)
        // Each step must show before its Next is clicked, in this order.
        listOf("Unplug the charger", "Take the bike out", "Unfold the bike").forEach { assertShows(it); click("Next") }
        assertShows("Close the locker")
        click("Finish")
        AppHost.idle(1000)
        val journey = Firebase.firestore.documents.value.filterKeys { it.startsWith("journeys/") }.values.single().toString()
        assertTrue(journey, journey.contains("bikes/bike-1") && journey.contains("parkingSpots/spot-lockers") && journey.contains("\"status\":\"active\""))
        assertEquals(RoutingState.ActiveJourney, KoinPlatform.getKoin().get<HomeRoutingNavigator>().routingState.value)
        // The request listener has stopped: without a request it would create a new one.
        Firebase.firestore.documents.update { docs -> docs.filterKeys { !it.startsWith(REQUESTS) } }
        AppHost.idle(2000)
        assertTrue(requests.isEmpty())
    }

    @Test
    fun aLockThatNeverOpensKeepsTheOpeningStep() {
        // Re-registers the lock with keys other than its seeded ones, so after Next it never opens
        // and the opening step stays even after 10 s.
        AxaLockDevice.register("AA:00:00:00:00:01", listOf("other-ekey"), listOf("other-pass"))
        click("Next")
        AppHost.idle(10_000)
        assertFalse(lock.isOpen)
        assertShows("Opening the lock")
    }

    @Test
    fun aMissingLockIsReported() {
        // With the lock's document removed, Next shows an error and the opening step stays on
        // screen.
        Firebase.firestore.documents.update { it - "locks/lock-1" }
        click("Next")
        AppHost.idle(2000)
        assertShows("Something went wrong")
        assertShows("Opening the lock")
    }

    /**
     * A prefix match, so a step text followed by more words still counts; the failure message
     * lists every shown text.
     */
    private fun assertShows(text: String) = AppHost.texts(activity).let { assertTrue("$text in $it", it.any { shown -> shown.startsWith(text) }) }

    private fun click(text: String) = AppHost.click(activity, text)

    private companion object {
        // The trailing slash limits matches to documents inside that collection.
        const val REQUESTS = "parkingSpots/spot-lockers/pickUpBikeRequests/"
    }
}
