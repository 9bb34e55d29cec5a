// Stand-in for the in-app support chat SDK (an outside service, not rebuilt): it keeps the user the
// app hands it and, asked to show the chat, shows a plain dialog saying who would be chatting.
package standin

import android.app.AlertDialog
import bike.x.shared.models.data.User
import bike.x.shared.service.ChatService
import com.dranoren.kaluga.base.AndroidHost

class SupportChat : ChatService {

    private var user: User? = null

    override fun setUser(user: User) {
        this.user = user
    }

    override fun showChat() {
        val activity = AndroidHost.currentActivity ?: return
        AlertDialog.Builder(activity)
            .setTitle("Support chat")
            .setMessage("The support chat is not part of this build (user: ${user?.uid ?: "not signed in"}).")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
