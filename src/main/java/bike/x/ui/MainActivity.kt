package bike.x.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.service.monitoring.PermissionsService
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.ui.layout.home.HomeLayout
import bike.x.ui.layout.profile.ProfileLayout
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * The home screen, with the profile over it while the home navigator is on Profile. A deep link
 * that opened the app is handed to the home view model.
 */
class MainActivity : ComponentActivity() {

    private val homeViewModel: HomeViewModel by viewModel { parametersOf(AlertPresenter.Builder()) }
    private val permissionsService: PermissionsService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ViewModelComposable(homeViewModel) {
                HomeLayout(homeViewModel)
                val route by navigator.routingState.collectAsState()
                // One profile navigator for the activity, so profile view models keep driving it.
                val profileNavigator = remember { ProfileRoutingNavigator() }
                if (route == HomeRoutingNavigator.RoutingState.Profile) {
                    ProfileLayout(profileNavigator)
                }
            }
        }
        // A recreated activity keeps its view model, which has handled the link already.
        if (savedInstanceState == null) handleDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeepLink(intent)
    }

    override fun onResume() {
        super.onResume()
        // Permissions may have been changed in the system settings meanwhile.
        permissionsService.refresh()
    }

    private fun handleDeepLink(intent: Intent?) {
        intent?.dataString?.let(homeViewModel::handleDeepLinkAuth)
    }
}
