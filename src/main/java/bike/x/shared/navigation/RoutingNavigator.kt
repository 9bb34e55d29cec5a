package bike.x.shared.navigation

import bike.x.shared.service.ChatService
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.mp.KoinPlatform

/**
 * A navigator holds one routing state at a time. Nested navigators (a parking spot sheet, the
 * profile) reach the home navigator through [parent].
 */
interface RoutingNavigator<T> {

    val parent: RoutingNavigator<*>?

    val routingState: MutableStateFlow<T>

    val previousRoutingState: MutableStateFlow<T?>

    /**
     * Keeps the current state as [previousRoutingState] and moves to [state].
     */
    fun navigate(state: T) {
        previousRoutingState.value = routingState.value
        routingState.value = state
    }

    fun navigate(block: () -> T) = navigate(block())

    /**
     * Opens the in-app chat.
     */
    fun showChat() = KoinPlatform.getKoin().get<ChatService>().showChat()
}
