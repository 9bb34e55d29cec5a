package bike.x.shared.service

import bike.x.shared.models.data.User

/**
 * The in-app chat with support. The platform binds the implementation.
 */
interface ChatService {
    /**
     * Chats from now on are held as this user.
     */
    fun setUser(user: User)

    fun showChat()
}
