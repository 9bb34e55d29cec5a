/*
 * Shows the terms and an accept button. A click launches a coroutine that waits for the first
 * signed-in user from UserAuthService and calls acceptTermsAndConditions on it. A remembered
 * isAccepting flag disables the button until that call returns, and a failure is shown as an alert
 * with the error title and the failure's message.
 */
package bike.x.ui.layout.termsAndConditions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import bike.x.shared.models.Strings
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.PerformActionState
import bike.x.ui.common.util.showMessage
import bike.x.ui.common.view.OverlayCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

import com.dranoren.kaluga.alerts.AlertPresenter

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * The terms and conditions, with a button that stores their acceptance on the signed-in user.
 * The home view model then moves the route on.
 */
@Composable
fun TermsAndConditionsLayout() {
    val userAuthService = koinInject<UserAuthService>()
    val alertBuilder = remember { AlertPresenter.Builder() }
    val coroutineScope = rememberCoroutineScope()
    // The flag lasts across recompositions, so a second tap during a pending acceptance is
    // refused; it starts false again if the layout leaves composition.
    var isAccepting by remember { mutableStateOf(false) }

    OverlayCard {
        XBTitleText(text = Strings.termsAndConditionsTitle)
        XBText(text = Strings.termsAndConditionsBody)
        XBTextButton(
            modifier = Modifier.fillMaxWidth(),
            text = Strings.termsAndConditionsAccept,
            enabled = !isAccepting,
            onClickAction = {
                isAccepting = true
                coroutineScope.launch {
                    // first() suspends until loggedInUser emits, so with no user yet the button
                    // stays disabled and nothing is sent.
                    val result = userAuthService.loggedInUser.first().acceptTermsAndConditions()
                    // The flag is cleared before the result is checked, so after a failure the
                    // button can be tapped again to retry.
                    isAccepting = false
                    if (result is PerformActionState.Failure) {
                        // A failure without a message still shows the alert, with the title and an
                        // empty body.
                        alertBuilder.showMessage(coroutineScope, Strings.errorTitle, result.message ?: "")
                    }
                }
            },
        )
    }
}
