package bike.x.profile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import bike.x.AppHost
import bike.x.ui.MainActivity

/**
 * MainActivity for a signed-in user, with frames drawn (Compose lays out on draw, where a lazy list
 * composes its rows; Robolectric draws nothing itself) and taps on what shows a label.
 */
internal object Screen {

    fun signIn() {
        AppHost.prepare()
        AppHost.signIn()
    }

    fun launchSignedIn(): MainActivity = signIn().let { AppHost.launch().get().also(::frame) }

    fun frame(activity: MainActivity) = repeat(3) {
        val view = activity.window.decorView
        view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        AppHost.idle()
    }

    private fun nodes(view: View): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return (view as? ViewRootForTest)?.semanticsOwner?.let { all(it.unmergedRootSemanticsNode) }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { nodes(group.getChildAt(it)) } }.orEmpty()
    }

    fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The texts and descriptions on the screen, in order. */
    fun labels(activity: MainActivity) = nodes(activity.window.decorView).flatMap(::texts)

    /** The clickable element that shows [label]. */
    fun node(activity: MainActivity, label: String) = AppHost.node(activity, label)!!

    fun tap(activity: MainActivity, label: String) {
        AppHost.click(activity, label, after = 0)
        frame(activity)
    }

    fun back(activity: MainActivity) {
        activity.onBackPressedDispatcher.onBackPressed()
        frame(activity)
    }
}
