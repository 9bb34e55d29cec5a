/*
 * Gets an EndJourneyInLockerViewModel from Koin, built from the journey, parking spot and bike
 * ids, alert and HUD builders and the navigator. It then draws whichever locker step the view
 * model's state flow holds. Each step draws itself through View, which receives the back and chat
 * callbacks and the chat-enabled flag.
 */
package bike.x.ui.layout.locker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.viewModels.locker.EndJourneyInLockerViewModel

import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import com.dranoren.kaluga.hud.HUD

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun EndJourneyInLockerLayout(
    journeyId: String,
    parkingSpotId: String,
    bikeId: String,
    navigator: HomeRoutingNavigator
) {
    // The key joins the three ids, so a different journey, spot or bike combination gets its own
    // view model instance.
    val endJourneyInLockerViewModel = koinViewModel<EndJourneyInLockerViewModel>(
        key = journeyId + parkingSpotId + bikeId,
        parameters = { parametersOf(journeyId, parkingSpotId, bikeId, AlertPresenter.Builder(), HUD.Builder(), navigator) }
    )
    ViewModelComposable(endJourneyInLockerViewModel) {
        // Recomposes each time the flow emits a new step.
        val lockerStep by state.stateFlow.collectAsState()
        lockerStep.View(
            this::onBackPressed,
            this::onChatPressed,
            isChatEnabled
        )
    }
}
