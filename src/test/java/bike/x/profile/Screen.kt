package bike.x.profile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import bike.x.AppHost
import bike.x.shared.service.UserAuthService
import bike.x.ui.MainActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatform

/**
 * MainActivity for a signed-in user, with frames drawn (Compose lays out on draw, where a lazy list
 * composes its rows; Robolectric draws nothing itself) and taps on what shows a label.
 */
internal object Screen {

    fun signIn() {
        AppHost.prepare()
        MainScope().launch { KoinPlatform.getKoin().get<UserAuthService>().signIn("alice@example.com", "alice-pass") }
    }

    fun launchSignedIn(): MainActivity = signIn().let { AppHost.launch().get().also(::frame) }

    fun frame(activity: MainActivity) = repeat(3) {
        val view = activity.window.decorView
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        AppHost.idle()
    }

    private fun nodes(view: View, merged: Boolean): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return (view as? ViewRootForTest)?.semanticsOwner?.let { all(if (merged) it.rootSemanticsNode else it.unmergedRootSemanticsNode) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { nodes(group.getChildAt(it), merged) } }.orEmpty()
    }

    fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and descriptions on the screen, in order. */
    fun labels(activity: MainActivity) = nodes(activity.window.decorView, false).flatMap(::texts)

    /** The enabled clickable element that shows [label]. */
    fun node(activity: MainActivity, label: String) = nodes(activity.window.decorView, true).first {
        SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config && label in texts(it)
    }

    fun tap(activity: MainActivity, label: String) {
        node(activity, label).config[SemanticsActions.OnClick].action!!()
        frame(activity)
    }

    fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        frame(activity)
    }
}
