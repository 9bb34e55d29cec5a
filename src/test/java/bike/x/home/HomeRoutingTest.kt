/*
 * Checks the RoutingState held by HomeRoutingNavigator while MainActivity runs and its inputs
 * change: a revoked permission, location switched off, seeded documents, users signing in and out,
 * and booking deep links with start and end times. Each step changes one input through the seed or
 * a Robolectric shadow, lets the main looper run, and then reads the navigator's current state
 * from Koin. Timed effects such as booking expiry happen by moving the looper clock, not by
 * waiting.
 */
package bike.x.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import bike.x.AppHost
import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState.Redirect.RedirectState
import bike.x.shared.service.monitoring.PermissionsService
import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.firestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.SeedData

/**
 * The routes HomeViewModel picks, by the auth state, the seed, the device and the booking link.
 */
@RunWith(RobolectricTestRunner::class)
class HomeRoutingTest {

    /**
     * This reads the value at the moment of the call, so callers idle first to let pending
     * emissions land.
     */
    private fun route() = KoinPlatform.getKoin().get<HomeRoutingNavigator>().routingState.value

    /**
     * Merges one active document into the seed. The fields text is spliced in as raw JSON, so it
     * must be valid members with no leading comma.
     */
    private fun seed(collection: String, id: String, fields: String) =
        SeedData.load("""{"documents": {"$collection": {"$id": {"documentID": "$id", "active": true, $fields}}}}""")

    private fun link(token: String, startsAt: Long, endsAt: Long): Intent {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val dates = "startsAt=${format.format(Date(startsAt))}&endsAt=${format.format(Date(endsAt))}"
        return Intent(Intent.ACTION_VIEW, Uri.parse("xbike://auth?token=$token&$dates&bikeTracks=" + Uri.encode("""[{"maxAllowed":2}]""")))
    }

    /**
     * The shadow changes what LocationManager answers. The PROVIDERS_CHANGED broadcast tells
     * listeners about the change, and the 100 ms let routing react.
     */
    private fun locationEnabled(enabled: Boolean) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(enabled)
        context.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        AppHost.idle(100)
    }

    /**
     * This is read anew on each use, so two uses in one expression can differ by the milliseconds
     * between them.
     */
    private val now get() = DefaultKalugaDate.now().millisecondSinceEpoch

    @Before
    fun setUp() = AppHost.prepare()

    @After
    fun tearDown() = AppHost.close()

    @Test
    fun loggedOutRoutes() {
        val activity = AppHost.launch().get()
        assertEquals(RoutingState.WelcomeScreen, route())

        // Denying a permission is not noticed on its own; refresh makes PermissionsService read it
        // again.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        KoinPlatform.getKoin().get<PermissionsService>().refresh()
        AppHost.idle()
        assertEquals(RoutingState.PermissionsRequest, route())
        // Robolectric records the requested permissions instead of showing a dialog, and grants
        // none, so fine location stays denied.
        AppHost.click(activity, Strings.permissionsButton)
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Switching location off, as the system reports it.
        locationEnabled(false)
        // Location off changes the route to DisabledServices even though the permission is still
        // denied.
        assertEquals(RoutingState.DisabledServices, route())
        assertTrue(Strings.disabledServicesTitle in AppHost.texts(activity))

        // Seeding spot-public again with public false leaves a logged-out user no public spot, and
        // the route becomes SelectAccount.
        seed("parkingSpots", "spot-public", "\"name\": \"Vondelpark\", \"public\": false")
        AppHost.idle()
        assertEquals(RoutingState.SelectAccount, route())
    }

    @Test
    fun signedInRoutes() {
        // With this seed, user-1 has not accepted the terms. The user-2 account is expected to
        // route to SelectAccount, and user-1 to the terms request.
        seed("users", "user-1", "\"hasAcceptedTermsAndConditions\": false, \"type\": \"regular\"")
        val activity = AppHost.launch().get()
        AppHost.signIn("bob@example.com", "bob-pass")
        assertEquals(RoutingState.SelectAccount, route())

        AppHost.signIn()
        assertEquals(RoutingState.TermsAndConditionsRequest, route())
        // The click writes hasAcceptedTermsAndConditions true into user-1's document, and the
        // route moves on to Root.
        AppHost.click(activity, Strings.termsAndConditionsAccept)
        assertTrue("\"hasAcceptedTermsAndConditions\":true" in Firebase.firestore.documents.value["users/user-1"].toString())
        assertEquals(RoutingState.Root, route())

        // A pending payment on user-1's subscription replaces Root with PendingPayment, with no
        // new sign-in.
        AppHost.paymentState("pending")
        AppHost.idle()
        assertEquals(RoutingState.PendingPayment, route())
    }

    @Test
    fun aReservationUsersLogoutSparesTheNextUser() {
        // user-2 is seeded as a tomp_reservation user, whom the app signs out after a delay.
        seed("users", "user-2", "\"hasAcceptedTermsAndConditions\": true, \"type\": \"tomp_reservation\"")
        AppHost.launch()
        AppHost.signIn("bob@example.com", "bob-pass")
        assertEquals(RoutingState.Root, route())
        // Location off and on again within the logout delay: the routing runs once more.
        listOf(false, true).forEach { locationEnabled(it) }
        // The 3 s cover the logout delay. After it, nobody is signed in and the route names why
        // the reservation ended.
        AppHost.idle(3000)
        assertNull(Firebase.auth.currentUser)
        assertEquals(RoutingState.Redirect(RedirectState.TompReservationReservationEnded), route())

        // Second round: user-2 signs in, routing runs again, and then user-1 signs in before
        // user-2's delayed logout comes due. user-1 must still be signed in after the delay.
        AppHost.signIn("bob@example.com", "bob-pass")
        listOf(false, true).forEach { locationEnabled(it) }
        AppHost.signIn()
        AppHost.idle(3000)
        assertEquals("user-1", Firebase.auth.currentUser?.uid)
    }

    @Test
    fun bookingLinkRunsToItsEnd() {
        // The booking runs from an hour ago to 31 minutes ahead. The token signs in user-1 at
        // launch and the route is Booking.
        val activity = AppHost.launch(link("token-user-1", now - 3_600_000, now + 31 * 60_000)).get()
        assertEquals("user-1", Firebase.auth.currentUser?.uid)
        assertEquals(RoutingState.Booking, route())

        // After one minute, 30 minutes of the booking remain, and exactly one expiring alert is
        // expected by the next check.
        AppHost.idle(60_000)
        // A routing emission while the expiring alert is open must not stack a second one.
        seed("reservations", "r-1", "\"user\": {\"__ref\": \"users/user-1\"}, \"parkingSpot\": {\"__ref\": \"parkingSpots/spot-public\"}, \"bikeType\": \"standard\"")
        AppHost.idle()
        assertEquals(1, AppHost.texts(activity).count { it == Strings.dialogTitleBookingExpiring })
        assertEquals(RoutingState.Booking, route())

        // Another 31 minutes pass endsAt: the app signs the user out and redirects to
        // TompBookingEnded.
        AppHost.idle(31 * 60_000)
        assertNull(Firebase.auth.currentUser)
        assertEquals(RoutingState.Redirect(RedirectState.TompBookingEnded), route())
    }

    @Test
    fun invalidBookingAndRefusedToken() {
        // startsAt equals endsAt, a booking with no length: nobody is signed in, and the route
        // shows an ended booking.
        val controller = AppHost.launch(link("token-user-1", now, now))
        AppHost.idle()
        assertNull(Firebase.auth.currentUser)
        assertEquals(RoutingState.Redirect(RedirectState.TompBookingEnded), route())

        // newIntent hands a second link to the running activity. An unknown token gives
        // DeeplinkExpired even though its times are valid.
        controller.newIntent(link("token-unknown", now, now + 3_600_000))
        AppHost.idle()
        assertEquals(RoutingState.Redirect(RedirectState.DeeplinkExpired), route())
    }
}
