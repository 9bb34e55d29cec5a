package bike.x.shared.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Hands the rider over to other apps.
 */
class ExternalAppHandler : KoinComponent {

    /**
     * Opens [url] in the browser, in a task of its own.
     */
    fun openBrowser(url: String) {
        val context = get<Context>()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
