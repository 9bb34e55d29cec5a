/*
 * Draws one subscription plan row from a SubscriptionsRowViewModel. The title, action title and
 * flags are plain properties read at composition, while the subtitle is collected from a state
 * flow, so only a subtitle change recomposes the row by itself. Clicks on the action button go
 * straight back to the view model's onActionPressed.
 */
package bike.x.ui.layout.profile.subscription

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.subscriptions.SubscriptionsRowViewModel
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton

import com.dranoren.kaluga.resources.compose.Composable

/**
 * One plan: its name and fee, a check mark when the user holds a subscription to it, and its
 * action. A divider separates it from the next row.
 */
@Composable
fun SubscriptionRowContent(viewModel: SubscriptionsRowViewModel) {
    // collectAsState on a state flow starts from its current value, so the first frame already
    // shows a subtitle, and each later emission recomposes the row.
    val subtitle by viewModel.subtitle.stateFlow.collectAsState()

    Row(
        modifier = Modifier.padding(horizontal = LayoutConstants.paddingLarge.dp, vertical = LayoutConstants.paddingMedium.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the texts all the width left after the check mark and button, so the
        // button stays at the row's end however long the name is.
        Column(modifier = Modifier.weight(1f)) {
            XBHeadingText(text = viewModel.title)
            XBText(text = subtitle, style = TextStyles.textOnBackground3Small)
        }
        // isSubscribed is not observed: a change shows only when the row is composed again with
        // the new value.
        if (viewModel.isSubscribed) {
            Images.check.Composable(
                modifier = Modifier
                    .padding(horizontal = LayoutConstants.paddingSmall.dp)
                    .size(LayoutConstants.iconSizeMedium.dp),
                contentDescription = Strings.subscribed,
            )
        }
        XBTextButton(
            text = viewModel.actionTitle,
            onClickAction = viewModel::onActionPressed,
        )
    }
    // The divider sits below the Row, not inside it; isLast keeps a line from following the final
    // plan.
    if (!viewModel.isLast) {
        Divider(modifier = Modifier.padding(horizontal = LayoutConstants.paddingLarge.dp))
    }
}
