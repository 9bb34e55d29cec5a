package bike.x.home

import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import bike.x.AppHost
import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.ui.MainActivity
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
        assertTrue(AppHost.texts(activity).containsAll(listOf("Vondelpark", Strings.signInTitle)))
        assertFalse("Central Station Lockers" in AppHost.texts(activity))

        node(activity, Strings.email).enter("alice@example.com")
        // An empty password keeps the button disabled: nothing is sent.
        assertTrue(node(activity, Strings.signIn).config.contains(SemanticsProperties.Disabled))

        node(activity, Strings.password).enter("wrong")
        node(activity, Strings.signIn).click()
        assertTrue(Strings.signInFailedTitle in AppHost.texts(activity))
        assertNull(Firebase.auth.currentUser)

        node(activity, Strings.password).enter("alice-pass")
        node(activity, Strings.signIn).click()
        assertEquals("user-1", Firebase.auth.currentUser?.uid)
        assertEquals(HomeRoutingNavigator.RoutingState.Root, KoinPlatform.getKoin().get<HomeRoutingNavigator>().routingState.value)
        assertFalse(Strings.signInTitle in AppHost.texts(activity))
        assertTrue("Central Station Lockers" in AppHost.texts(activity))
    }
}

/**
 * The control of the home screen labelled [text] (a button or a text field), from the merged
 * semantics tree.
 */
internal fun node(activity: MainActivity, text: String): SemanticsNode {
    fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
    val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    return all((content.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode).first { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } &&
            (SemanticsActions.OnClick in node.config || SemanticsActions.SetText in node.config)
    }
}

internal fun SemanticsNode.click() {
    config[SemanticsActions.OnClick].action!!()
    AppHost.idle()
}

internal fun SemanticsNode.enter(value: String) {
    config[SemanticsActions.SetText].action!!(AnnotatedString(value))
    AppHost.idle(100)
}
