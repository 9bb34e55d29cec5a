/*
 * Holds a replaceable composable, run on a StartJourneyFromLockerViewModel, that draws the current
 * locker step with back and chat callbacks.
 */
package bike.x.ui.layout.locker

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import bike.x.shared.viewModels.locker.StartJourneyFromLockerViewModel

internal object StartJourneyFromLockerContent {

    /**
     * Being a var, callers can swap in other content.
     */
    var content: @Composable StartJourneyFromLockerViewModel.() -> Unit = {
        val lockerStep by state.stateFlow.collectAsState()
        lockerStep.View(
            this::onBackPressed,
            this::onChatPressed,
            isChatEnabled
        )
    }
}
