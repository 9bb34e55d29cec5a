/*
 * Gets a StartJourneyFromLockerViewModel from Koin, seeded with the parking spot id, new alert and
 * HUD builders and the navigator. ViewModelComposable then renders that ViewModel with
 * StartJourneyFromLockerContent.content as its UI.
 */
package bike.x.ui.layout.locker

import androidx.compose.runtime.Composable
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.viewModels.locker.StartJourneyFromLockerViewModel
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import com.dranoren.kaluga.hud.HUD
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun StartJourneyFromLockerLayout(
    parkingSpotId: String,
    navigator: HomeRoutingNavigator,
) {
    // The ViewModel's Koin definition reads these four values, so their order and types must match
    // what it expects.
    val startJourneyFromLockerViewModel = koinViewModel<StartJourneyFromLockerViewModel>(parameters = {
        parametersOf(
            parkingSpotId,
            AlertPresenter.Builder(),
            HUD.Builder(),
            navigator,
        )
    })

    ViewModelComposable(startJourneyFromLockerViewModel, StartJourneyFromLockerContent.content)
}
