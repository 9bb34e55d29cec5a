/*
 * Shows a waiting state for payment setup: a title, a spinning progress indicator and a centred
 * message, stacked vertically with large padding and equal large gaps between them. The card value
 * wraps that same content in a non-elevated rounded card with small outer padding, so callers can
 * use either the bare content or the framed card.
 */
package bike.x.ui.layout.payment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.models.Strings
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText

/**
 * Stored as a composable lambda value rather than a function, so it can be handed straight to a
 * content slot, as the card below does.
 */
internal val pendingPaymentContent: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.spacedBy(
            LayoutConstants.paddingLarge.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        XBTitleText(text = Strings.paymentSetupPendingTitle)
        // Horizontal padding is zero, so the spinner only gains extra vertical room on top of the
        // column's own spacing.
        CircularProgressIndicator(
            modifier = Modifier
                .padding(
                    vertical = LayoutConstants.paddingMedium.dp,
                    horizontal = 0.dp,
                ),
        )
        // The shared style is copied only to centre the text, so wrapped lines of the message line
        // up under the centred title and spinner.
        XBText(
            text = Strings.paymentSetupPendingMessage,
            style = TextStyles.textOnBackground2Large.copy(
                textAlign = TextAlign.CENTER,
            ),
        )
    }
}

internal val pendingPaymentCard: @Composable () -> Unit = {
    NonElevatedRoundedCard(
        modifier = Modifier.padding(LayoutConstants.paddingSmall.dp),
        content = pendingPaymentContent
    )
}
