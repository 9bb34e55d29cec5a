package bike.x.ui.layout.termsAndConditions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.UserAuthService
import bike.x.shared.util.PerformActionState
import bike.x.ui.common.util.showMessage
import bike.x.ui.common.view.RoundedCard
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
    var isAccepting by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        RoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LayoutConstants.paddingMedium.dp),
        ) {
            Column(
                modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
            ) {
                XBTitleText(text = Strings.termsAndConditionsTitle)
                XBText(text = Strings.termsAndConditionsBody)
                XBTextButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = Strings.termsAndConditionsAccept,
                    enabled = !isAccepting,
                    onClickAction = {
                        isAccepting = true
                        coroutineScope.launch {
                            val result = userAuthService.loggedInUser.first().acceptTermsAndConditions()
                            isAccepting = false
                            if (result is PerformActionState.Failure) {
                                alertBuilder.showMessage(coroutineScope, Strings.errorTitle, result.message ?: "")
                            }
                        }
                    },
                )
            }
        }
    }
}
