package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserType
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

sealed class AuthUserState {
    /**
     * The access token is the user's ID token, sent as the bearer of API calls.
     */
    data class LoggedIn(val user: User, val accessToken: String) : AuthUserState() {
        val type: UserType get() = user.type
    }

    object NotLoggedIn : AuthUserState()
}

/**
 * The flow that [block] gives for the signed-in user, switched on each sign-in and sign-out, and
 * [whenLoggedOut] while signed out.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> Flow<AuthUserState>.forLoggedInUser(whenLoggedOut: T, block: (User) -> Flow<T>): Flow<T> =
    flatMapLatest { authUserState ->
        when (authUserState) {
            is AuthUserState.LoggedIn -> block(authUserState.user)
            AuthUserState.NotLoggedIn -> flowOf(whenLoggedOut)
        }
    }
