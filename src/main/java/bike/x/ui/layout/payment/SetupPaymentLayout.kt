/*
 * Shows the payment setup screen and opens Stripe's payment sheet. SetupPaymentLayout gets a
 * SetupPaymentViewModel from Koin and hands it to ViewModelComposable. SetupPaymentRoundedCard
 * reads the view model's state flows to draw an image, a title, a body text and a setup button.
 * presentPaymentSheet sets Stripe's publishable key first and then opens the sheet for one payment
 * intent, using the customer data carried in a StripePaymentSheet.
 */
package bike.x.ui.layout.payment

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.api.StripePaymentSheet
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.OnboardingImage
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import com.dranoren.kaluga.hud.HUD
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun SetupPaymentLayout(
    navigator: HomeRoutingNavigator,
    selectedSubPlanId: String,
    resetPayment: Boolean
) {
    // The plan id and reset flag are joined into the Koin key, so each combination gets its own
    // view model instance: plan "p1" with reset true gives "p1true", and with reset false gives
    // "p1false".
    val hashKey = "$selectedSubPlanId$resetPayment"
    // Koin builds the view model with the plan id, reset flag, navigator and fresh alert and HUD
    // builders, passed in this order.
    val viewModel: SetupPaymentViewModel = koinViewModel(key = hashKey) {
        parametersOf(
            selectedSubPlanId,
            resetPayment,
            navigator,
            AlertPresenter.Builder(),
            HUD.Builder()
        )
    }
    ViewModelComposable(viewModel, setupPaymentContent)
}

internal fun presentPaymentSheet(paymentSheet: PaymentSheet, paymentInfo: StripePaymentSheet, merchantDisplayName: String, context: Context) {
    // Stripe reads the publishable key from PaymentConfiguration, so it must be set before the
    // sheet is presented.
    PaymentConfiguration.init(
        context = context,
        publishableKey = paymentInfo.publishableKey
    )
    // The payment intent's client secret picks the payment, and the customer id with its ephemeral
    // key lets the sheet work with that customer's saved methods. Delayed payment methods are
    // allowed, and methods that need a shipping address are left out.
    paymentSheet.presentWithPaymentIntent(
        paymentIntentClientSecret = paymentInfo.paymentIntent,
        configuration = PaymentSheet.Configuration(
            merchantDisplayName = merchantDisplayName,
            customer = PaymentSheet.CustomerConfiguration(
                id = paymentInfo.customer,
                ephemeralKeySecret = paymentInfo.ephemeralKey
            ),
            allowsDelayedPaymentMethods = true,
            allowsPaymentMethodsRequiringShippingAddress = false,
        )
    )
}

@Composable
fun SetupPaymentRoundedCard(
    viewModel: SetupPaymentViewModel
) {
    // Each value collected with collectAsState recomposes the card when its state flow emits.
    val isLoadingOptions by viewModel.isLoadingPaymentOptions.stateFlow.collectAsState()

    val isButtonEnabled by viewModel.isSetupButtonEnabled.stateFlow.collectAsState()
    val buttonTitle by viewModel.setupButtonTitle.stateFlow.collectAsState()

    RoundedCard(
        Modifier.fillMaxWidth().padding(horizontal = LayoutConstants.paddingMedium.dp)
    ) {
        Column(
            modifier = Modifier
                .padding(
                    horizontal = LayoutConstants.paddingMedium.dp,
                    vertical = LayoutConstants.paddingMedium.dp
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OnboardingImage(
                imageLayers = viewModel.imageLayers,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
            val title by viewModel.title.stateFlow.collectAsState()
            XBTitleText(
                text = title,
                Modifier
                    .padding(horizontal = LayoutConstants.paddingMedium.dp)
                    .padding(bottom = LayoutConstants.paddingMedium.dp)
            )
            val text by viewModel.text.stateFlow.collectAsState()
            XBText(
                text = text,
                Modifier
                    .padding(
                        horizontal = LayoutConstants.paddingMedium.dp,
                    ).padding(bottom = LayoutConstants.paddingLarge.dp)
            )
            // The icon shows Images.circle while payment options load and Images.tag once they are
            // done. The enabled flag and the title come from the view model, and a tap goes to
            // onSetupPressed.
            XBIconTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = buttonTitle,
                enabled = isButtonEnabled,
                icon = if (isLoadingOptions) Images.circle else Images.tag,
                iconSize = LayoutConstants.iconSizeSmall,
                iconPadding = LayoutConstants.paddingMedium.dp,
                onClickAction = viewModel::onSetupPressed,
            )
        }
    }
}
