/*
 * Drives the home screen as a user would, through AppHost. Fields are filled through the SetText
 * semantics action, enabled controls are tapped, and the texts the window shows are read back.
 * Each test starts from prepare's seeded data, and close runs after it, so no Compose frame
 * carries over to the next test. The single test goes from the welcome overlay, through a refused
 * password, to a successful sign-in.
 */
package bike.x.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import bike.x.AppHost
import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.auth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

/**
 * The home screen's job as a user meets it: the welcome overlay over the map, a refused and an
 * accepted sign-in, and the route that follows.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobTest {

    @Before
    fun setUp() = AppHost.prepare()

    @After
    fun tearDown() = AppHost.close()

    @Test
    fun signsInFromTheWelcomeOverlay() {
        val activity = AppHost.launch().get()
        AppHost.idle()
        // While logged out the map shows the seeded park spot but not the station lockers. The
        // last asserts check the reverse to prove that signing in changed the map.
        assertTrue(AppHost.texts(activity).containsAll(listOf("Vondelpark", Strings.signInTitle)))
        assertFalse("Central Station Lockers" in AppHost.texts(activity))

        // !! fails the test if no control shows that label.
        AppHost.node(activity, Strings.email)!!.enter("alice@example.com")
        // An empty password keeps the button disabled: nothing is sent.
        assertTrue(AppHost.node(activity, Strings.signIn)!!.config.contains(SemanticsProperties.Disabled))

        AppHost.node(activity, Strings.password)!!.enter("wrong")
        // click waits for the button to be enabled, so it fires only once both fields hold text.
        AppHost.click(activity, Strings.signIn)
        assertTrue(Strings.signInFailedTitle in AppHost.texts(activity))
        // The refused password shows the failure alert and also leaves no current user in auth.
        assertNull(Firebase.auth.currentUser)

        AppHost.node(activity, Strings.password)!!.enter("alice-pass")
        AppHost.click(activity, Strings.signIn)
        assertEquals("user-1", Firebase.auth.currentUser?.uid)
        // Root is the route for a signed-in user with nothing left to settle, so the sign-in
        // overlay is gone.
        assertEquals(HomeRoutingNavigator.RoutingState.Root, KoinPlatform.getKoin().get<HomeRoutingNavigator>().routingState.value)
        assertFalse(Strings.signInTitle in AppHost.texts(activity))
        assertTrue("Central Station Lockers" in AppHost.texts(activity))
    }
}

/**
 * SetText replaces the field's whole value, so entering the right password after "wrong" leaves
 * nothing of the first. The 100 ms let the field recompose before the next lookup.
 */
private fun SemanticsNode.enter(value: String) {
    config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    AppHost.idle(100)
}
