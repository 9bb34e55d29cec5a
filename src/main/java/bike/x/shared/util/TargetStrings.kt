package bike.x.shared.util

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Texts that differ per build target, read from the app's string resources by their key.
 */
open class TargetStrings : KoinComponent {

    /**
     * The string resource named [key]; throws when the app has none.
     */
    open fun targetString(key: String): String {
        val context = get<Context>()
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        return context.getString(id)
    }
}
