package bike.x

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import bike.x.shared.service.UserAuthService
import bike.x.ui.MainActivity
import com.dranoren.kaluga.location.Gps
import java.io.File
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import standin.LockerBackend
import standin.PaymentBackend
import standin.SeedData

/**
 * Runs the app as a user starts it, under Robolectric: the seeded stand-ins, the device's
 * permissions and services, MainActivity, the main looper's clock, and what the screen shows.
 */
object AppHost {

    private var backendScope = MainScope()

    /**
     * Empties the stand-ins, loads the seed, starts the locker backend, grants the permissions and
     * switches Bluetooth and location on.
     */
    fun prepare(seed: Boolean = true, grantPermissions: Boolean = true, servicesOn: Boolean = true) {
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        backendScope.cancel()
        SeedData.reset()
        PaymentBackend.reset()
        Gps.clearPosition()
        if (seed) SeedData.load()
        backendScope = MainScope()
        LockerBackend.start(backendScope)
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (grantPermissions) {
            shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            )
        }
        shadowOf((context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(servicesOn)
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(servicesOn)
    }

    /**
     * Sets the payment state of alice's subscription to plan-1 (valid, pending or invalid), as the
     * payment backend records it; the seed has it invalid, a payment not set up yet.
     */
    fun paymentState(state: String) = SeedData.load(
        """{"documents":{"users/user-1/subscriptions":{"sub-1":{"documentID":"sub-1","client":"bike-x-android",
        "subscriptionPlan":{"__ref":"subscriptionPlans/plan-1"},"paymentState":"$state","active":true}}}}""",
    )

    private var launched: ActivityController<MainActivity>? = null

    fun launch(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched = it; idle() }

    /**
     * Destroys the launched activity and lets the main looper run what that leaves. Call it in @After:
     * Robolectric empties the looper between tests, and a Compose frame still queued then leaves Compose's
     * static main dispatcher waiting for good, so later tests' screens never recompose.
     */
    fun close() {
        launched?.pause()?.stop()?.destroy()
        launched = null
        idle()
    }

    /**
     * Lets the main looper's clock run for [millis].
     */
    fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The texts that the screen shows: Compose texts and text fields, text views, and the dialogs
     * on top.
     */
    fun texts(activity: MainActivity): List<String> =
        viewTexts(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { dialog ->
            val alert = shadowOf(dialog as? AlertDialog ?: return@flatMap viewTexts(dialog.window!!.decorView))
            listOfNotNull(alert.title?.toString(), alert.message?.toString()) +
                listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
                    .mapNotNull { dialog.getButton(it)?.takeIf { button -> button.visibility == View.VISIBLE }?.text?.toString() }
        }

    private fun viewTexts(view: View): List<String> = when (view) {
        is ViewRootForTest -> semanticsTexts(view.semanticsOwner.unmergedRootSemanticsNode) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { viewTexts(group.getChildAt(it)) } }.orEmpty())
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { viewTexts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { semanticsTexts(it) }

    /**
     * Signs [email] in through the app's own auth service, as the sign-in screen does.
     */
    fun signIn(email: String = "alice@example.com", password: String = "alice-pass") {
        MainScope().launch { KoinPlatform.getKoin().get<UserAuthService>().signIn(email, password) }
        idle()
    }

    /**
     * The semantics nodes of the activity's Compose views, merged as a user meets the controls.
     */
    fun nodes(activity: MainActivity): List<SemanticsNode> {
        fun roots(view: View): List<ViewRootForTest> = listOfNotNull(view as? ViewRootForTest) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { roots(group.getChildAt(it)) } }.orEmpty())
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return roots(activity.window.decorView).flatMap { all(it.semanticsOwner.rootSemanticsNode) }
    }

    /**
     * The control (a button or a text field) that shows [label] as its text or description, an
     * enabled one where there is one.
     */
    fun node(activity: MainActivity, label: String): SemanticsNode? = nodes(activity).filter { node ->
        (SemanticsActions.OnClick in node.config || SemanticsActions.SetText in node.config) &&
            label in node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
    }.let { controls -> controls.firstOrNull { SemanticsProperties.Disabled !in it.config } ?: controls.firstOrNull() }

    /**
     * Clicks the enabled control that shows [label] once it shows (within 20 s of the main
     * looper's clock), then lets the clock run for [after] ms.
     */
    fun click(activity: MainActivity, label: String, after: Long = 1000) {
        repeat(20) {
            node(activity, label)?.takeIf { SemanticsProperties.Disabled !in it.config }?.let { control ->
                control.config[SemanticsActions.OnClick].action!!()
                return idle(after)
            }
            idle()
        }
        throw AssertionError("No control \"$label\" in ${texts(activity)}")
    }

    /**
     * Draws the activity's window into a PNG at [file].
     */
    fun screenshot(activity: MainActivity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
