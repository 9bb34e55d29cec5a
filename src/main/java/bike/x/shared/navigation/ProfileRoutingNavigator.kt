package bike.x.shared.navigation

import bike.x.shared.viewModels.profile.appInfo.AppInfoType
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The navigator of the profile screens; its parent is the home navigator, which shows the
 * profile while it is on [HomeRoutingNavigator.RoutingState.Profile].
 */
class ProfileRoutingNavigator : RoutingNavigator<ProfileRoutingNavigator.RoutingState>, KoinComponent {

    sealed class RoutingState {
        object Root : RoutingState()
        object Subscriptions : RoutingState()
        data class AppInfo(val appInfoType: AppInfoType) : RoutingState()
    }

    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState> by inject()

    override val routingState: MutableStateFlow<RoutingState> = MutableStateFlow(RoutingState.Root)

    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)

    /**
     * Back from a profile screen returns to the profile; back from the profile closes it.
     */
    fun back() {
        if (routingState.value == RoutingState.Root) {
            parent.navigate(HomeRoutingNavigator.RoutingState.Root)
        } else {
            navigate(RoutingState.Root)
        }
    }
}
