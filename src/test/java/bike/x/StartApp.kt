package bike.x

import android.content.Intent
import android.net.Uri
import com.dranoren.kaluga.location.Gps
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (`mvn -Pstart test`, see the README), not a test: launches MainActivity with
 * the seed data, writes a PNG of the screen and prints the texts on it. Settings:
 * `-Dstart.screenshot=<png path>`, `-Dstart.deeplink=<url>`, `-Dstart.user=<email>:<password>` (signs in) and the GPS position `-Dkaluga.gps.position=<lat>,<lon>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class StartApp {

    @Test
    fun start() {
        AppHost.prepare()
        // At the station's lockers unless the setting names another position.
        val (latitude, longitude) = (System.getProperty(Gps.POSITION_PROPERTY) ?: "52.3791,4.9003").split(",").map { it.trim().toDouble() }
        Gps.setPosition(latitude, longitude)
        val intent = System.getProperty("start.deeplink")?.takeIf { it.isNotBlank() }?.let {
            Intent(Intent.ACTION_VIEW, Uri.parse(it))
        }
        val activity = AppHost.launch(intent).get()
        System.getProperty("start.user")?.takeIf { it.isNotBlank() }?.split(":", limit = 2)?.let { (email, password) ->
            AppHost.signIn(email, password)
        }
        AppHost.idle(3000)
        val file = File(System.getProperty("start.screenshot") ?: "target/screen.png")
        AppHost.screenshot(activity, file)
        println("Screen saved to ${file.absolutePath}")
        println("Texts on the screen:")
        AppHost.texts(activity).forEach { println("  $it") }
    }
}
