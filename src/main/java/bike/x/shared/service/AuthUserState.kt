package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserType

sealed class AuthUserState {
    /**
     * The access token is the user's ID token, sent as the bearer of API calls.
     */
    data class LoggedIn(val user: User, val accessToken: String) : AuthUserState() {
        val type: UserType get() = user.type
    }

    object NotLoggedIn : AuthUserState()
}
