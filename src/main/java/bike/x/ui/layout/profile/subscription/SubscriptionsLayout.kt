/*
 * Shows a profile screen that lists subscription plans inside a rounded card, between a top bar
 * and footer text. SubscriptionsLayout gets a SubscriptionsViewModel from Koin and collects its
 * validPlans state flow. It passes the resulting list to SubscriptionsRows, which lays out one
 * SubscriptionRow per entry. Each SubscriptionRow gets its own SubscriptionsRowViewModel and
 * renders it through SubscriptionRowContent. The same navigator is handed down through all three
 * levels, ending up in every row's view model.
 */
package bike.x.ui.layout.profile.subscription

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.SubscriptionRowInfo
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.subscriptions.SubscriptionsRowViewModel
import bike.x.shared.viewModels.subscriptions.SubscriptionsViewModel
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBText
import bike.x.ui.layout.profile.ProfileHeader
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun SubscriptionsLayout(
    navigator: ProfileRoutingNavigator
) {
    // The navigator goes in as a Koin creation parameter, so the screen's view model can route
    // back and forward without holding the composable.
    val subscriptionsViewModel = koinViewModel<SubscriptionsViewModel> { parametersOf(navigator) }
    ViewModelComposable(subscriptionsViewModel) {
        // System back is sent to the same onBackPressed as the top bar's back button, so both ways
        // of leaving go through the view model.
        BackHandler(onBack = { onBackPressed() })
        Column(modifier = Modifier.fillMaxSize().background(LocalAppColors.current.backgroundColor.composeThemedColor()),
            horizontalAlignment = Alignment.CenterHorizontally) {
            TopBar(
                onBackPressed = this@ViewModelComposable::onBackPressed,
                onChatPressed = this@ViewModelComposable::onChatPressed,
                isChatButtonVisible = isChatButtonVisible,
                navigationType = AuthNavigationType.Back
            )
            // collectAsState makes this column recompose whenever validPlans emits a new list,
            // which is then read through value below.
            val subscriptionRowsFlow = validPlans.stateFlow.collectAsState()
            NonElevatedRoundedCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingMedium.dp),
                shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp)
            ) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                    ProfileHeader(title, subtitle)
                    // The same navigator given to the screen is passed on so each row's view model
                    // can navigate too.
                    SubscriptionsRows(subscriptionRowsInfo = subscriptionRowsFlow.value, navigator = navigator)
                }
            }
            XBText(footerText,
                Modifier.padding(horizontal = LayoutConstants.paddingMediumLarge.dp, vertical = LayoutConstants.paddingMedium.dp),
                TextStyles.footerText)
        }
    }
}

@Composable
fun SubscriptionsRows(modifier: Modifier = Modifier, subscriptionRowsInfo: List<SubscriptionRowInfo>, navigator: ProfileRoutingNavigator) {
    LazyColumn(modifier = modifier) {
        // An empty list produces no rows and leaves only the header inside the card.
        itemsIndexed(subscriptionRowsInfo) { index, subscriptionRowInfo ->
            SubscriptionRow(
                subscriptionRowInfo.subscriptionPlan,
                subscriptionRowInfo.userSubscription,
                index == subscriptionRowsInfo.lastIndex,
                navigator
            )
        }
    }
}

@Composable
fun SubscriptionRow(subscriptionPlan: SubscriptionPlan, userSubscription: Subscription?, isLast: Boolean, navigator: ProfileRoutingNavigator) {
    // A fresh builder is made on each composition and reaches the row model only through its Koin
    // creation parameters.
    val builder = AlertPresenter.Builder()
    // Keys the row view model to its inputs so every row gets its own instance
    val inputsKey = "$subscriptionPlan${userSubscription}$isLast"
    // The key is built from the string forms of the plan, the subscription and isLast, so changing
    // any of them yields a different model rather than reusing one created with older parameters.
    val model = koinViewModel<SubscriptionsRowViewModel>(key = inputsKey) {
        parametersOf(subscriptionPlan, userSubscription, isLast, builder, navigator)
    }
    ViewModelComposable(model) {
        SubscriptionRowContent(this)
    }
}
