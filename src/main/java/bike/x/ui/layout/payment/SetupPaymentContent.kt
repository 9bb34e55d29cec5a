/*
 * Builds the payment setup screen as an extension lambda on SetupPaymentViewModel, so the view
 * model's members are used directly. When the view model's sheet state holds a value, it presents
 * the Stripe payment sheet, first waiting for the merchant config to supply a display name. Each
 * sheet outcome is mapped back into the view model's own result type. Below that it draws a top
 * bar, the setup card and a link button.
 */
package bike.x.ui.layout.payment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import bike.x.shared.models.payment.StripePaymentResult
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBLinkButton
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.rememberPaymentSheet
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal val setupPaymentContent: @Composable SetupPaymentViewModel.() -> Unit = viewModel@{
        // Collected as Compose state, so a new value from the flow recomposes this block and can
        // start presentation below.
        val paymentSheetState = stripePaymentSheet.stateFlow.collectAsState()

        // The callback turns Stripe's result classes into StripePaymentResult, so the view model
        // is handed its own result type for every outcome.
        val paymentSheet = rememberPaymentSheet { paymentSheetResult ->
            when (paymentSheetResult) {
                is PaymentSheetResult.Canceled -> {
                    handlePaymentSheetResult(StripePaymentResult.Canceled)
                }
                is PaymentSheetResult.Completed -> {
                    handlePaymentSheetResult(StripePaymentResult.Success)
                }
                is PaymentSheetResult.Failed -> {
                    // Only the error's message is passed on, and a Throwable's message can be
                    // null.
                    handlePaymentSheetResult(
                        StripePaymentResult.Failure(paymentSheetResult.error.message)
                    )
                }
            }
        }

        // A null state means there is nothing to present, so no effect is launched.
        paymentSheetState.value?.let {
            // The context is read here because composition locals cannot be read inside the
            // effect's coroutine. The effect is keyed on the state value, so it restarts only when
            // that value changes, and a change cancels any unfinished wait for the merchant
            // config.
            LocalContext.current.let { context ->
                LaunchedEffect(it) {
                    // The sheet names the merchant, so it waits for the merchant's display name.
                    presentPaymentSheet(
                        paymentSheet,
                        it,
                        merchantStripeConfig.stateFlow.filterNotNull().first().displayName,
                        context,
                    )
                }
            }
        }

        // Fills the whole screen with the theme's background colour behind the bar, card and link.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalAppColors.current.backgroundColor.composeThemedColor())
                .clickable(enabled = false) {},
            Arrangement.Top,
            Alignment.CenterHorizontally,
        ) {
            // Back and chat taps go to view model methods, and the view model decides whether the
            // chat button shows.
            TopBar(
                onBackPressed = this@viewModel::onClosePressed,
                onChatPressed = this@viewModel::onChatPressed,
                navigationType = AuthNavigationType.Back,
                isChatButtonVisible = this@viewModel.isChatButtonVisible,
            )
            SetupPaymentRoundedCard(
                viewModel = this@viewModel,
            )

            // Together with the matching spacer below, this splits the leftover height evenly,
            // placing the link midway between the card and the bottom edge.
            Spacer(modifier = Modifier.weight(1f))
            XBLinkButton(
                onClick = this@viewModel::onLaterPressed,
                text = laterButtonTitle,
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }
