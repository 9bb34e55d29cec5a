/*
 * Each test starts from a journey already running. setUp edits the seeded Firestore documents,
 * registers the lock as open and signs in. It then launches JourneysService.start on the main
 * scope and idles, so the journey document exists before any test launches the activity. Tests
 * move the Gps position and click shown texts through AppHost, then check the HomeRoutingNavigator
 * route and the stored journey's JSON. The await and click helpers use activity, so each test
 * assigns it before calling them.
 */
package bike.x.journey

import android.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import bike.x.AppHost
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.ui.MainActivity
import com.dranoren.kaluga.location.Gps
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.AxaLockDevice

/**
 * Ending a journey as a rider does, from MainActivity with the seed: user-1 rides bike-2 (its lock open),
 * started through JourneysService.start; locker-2 at spot-lockers is empty since the bike left it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class EndJourneyTest {

    private val koin get() = GlobalContext.get()
    private val route get() = koin.get<HomeRoutingNavigator>().routingState.value
    private lateinit var activity: MainActivity
    /**
     * The one stored document whose key starts with "journeys/". single throws on none or on more
     * than one, so the tests depend on setUp having created exactly one journey. Its key is
     * "journeys/<id>", so substringAfter("/") yields the bare id.
     */
    private val journey get() = Firebase.firestore.documents.value.entries.single { it.key.startsWith("journeys/") }

    @Before
    fun setUp() {
        AppHost.prepare()
        val locker = "parkingSpots/spot-lockers/lockers/locker-2"
        // Rewrites locker-2 without its "bike" field. getValue throws if the seed has no such
        // locker, and adding the pair replaces the old entry in the map.
        Firebase.firestore.documents.update { it + (locker to JsonObject(it.getValue(locker) - "bike")) }
        AxaLockDevice.register(LOCK, listOf("lock-2-ekey-part-1", "lock-2-ekey-part-2"), listOf("lock-2-pass-1"), open = true)
        AppHost.signIn()
        // The launched coroutine only runs once AppHost.idle below pumps the main looper. bikeById
        // is filtered to its first non-null value, so start gets a loaded bike.
        MainScope().launch {
            val bike = koin.get<BikesService>().bikeById("bike-2").filterNotNull().first()
            koin.get<JourneysService>().start(bike, "spot-lockers", null, "spot-lockers")
        }
        AppHost.idle()
    }

    @After
    fun tearDown() {
        AppHost.close()
    }

    @Test
    fun dropOffInLocker() {
        activity = AppHost.launch().get()
        await("Go to a parking spot to end your journey: none is in range.")
        Gps.setPosition(52.3791, 4.9003)
        click("End journey")
        assertEquals(RoutingState.DropOffBikeToLocker(journey.key.substringAfter("/"), "spot-lockers", "bike-2"), route)
        await("Opening locker L-002")
        // Only 100 ms pass after Next, so the next check sees the closing step while the lock is
        // not yet closed.
        click("Next", after = 100)
        assertTrue("Closing the lock" in AppHost.texts(activity) && AxaLockDevice[LOCK]!!.isOpen)
        await("Fold the bike")
        assertFalse(AxaLockDevice[LOCK]!!.isOpen)
        listOf("Next", "Next", "Next", "Finish").forEach { click(it) }
        AppHost.idle(3000)
        assertEquals(RoutingState.ActiveJourney, route)
        // The stored document as JSON text. The checks are substring matches, and passing data as
        // the message prints the whole document if one fails.
        val data = journey.value.toString()
        assertTrue(data, listOf(""""status":"finished"""", """"endParkingSpot":{"__ref":"parkingSpots/spot-lockers"}""",
            """"endLocation":{"latitude":52.3791,"longitude":4.9003}""", """"isBikeDamaged":false""").all { it in data })
    }

    @Test
    fun finishWithDefect() {
        Gps.setPosition(52.3579, 4.8814)
        activity = AppHost.launch().get()
        click("End journey")
        await("Plug the charger into the bike's battery and check that its light turns green.")
        listOf("Continue", "Report damage", "Next").forEach { click(it) }
        // Types into the first semantics node that has a SetText action; the !! throws if that
        // action is null.
        AppHost.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!(AnnotatedString("Flat tyre"))
        click("Continue")
        await("Damage: Flat tyre")
        Gps.clearPosition()
        // The position is cleared and a long idle passes, so the next End journey runs with no
        // location. The checks below expect that: "Location unknown" shows and the journey stays
        // active.
        AppHost.idle(61_000)
        click("End journey", after = 6000)
        assertTrue(AppHost.texts(activity).toString(), "Location unknown" in AppHost.texts(activity))
        assertTrue(""""status":"active"""" in journey.value.toString())
        // Presses the positive button of the latest alert. The position is then restored, so the
        // retry can finish at spot-charge.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Gps.setPosition(52.3579, 4.8814)
        AppHost.idle(6000)
        click("End journey", after = 3000)
        val data = journey.value.toString()
        assertTrue(data, listOf(""""status":"finished"""", """"endParkingSpot":{"__ref":"parkingSpots/spot-charge"}""",
            """"isBikeDamaged":true""", """"bikeDefect":"Flat tyre"""").all { it in data })
    }

    @Test
    fun endJourneyShowsAgainAfterTheProfileCloses() {
        Gps.setPosition(52.3579, 4.8814)
        activity = AppHost.launch().get()
        await("End journey")
        click("Profile")
        click("Close")
        assertEquals(RoutingState.Root, route)
        click("End journey")
        await("Plug the charger into the bike's battery and check that its light turns green.")
    }

    /** Idles until the screen shows [text], for at most 20 s. */
    private fun await(text: String) {
        // The return leaves await itself, because repeat is inline. For example, text that shows
        // after two idles returns on the third check. After 20 misses, the error lists the texts
        // on screen.
        repeat(20) { if (text in AppHost.texts(activity)) return else AppHost.idle() }
        throw AssertionError("\"$text\" not in ${AppHost.texts(activity)}")
    }

    private fun click(text: String, after: Long = 1000) = AppHost.click(activity, text, after)

    private companion object {
        const val LOCK = "AA:00:00:00:00:02"
    }
}
