/*
 * Draws a pending-payment screen: a full-screen Box with one full-width RoundedCard whose body
 * comes from pendingPaymentCard.
 */
package bike.x.ui.layout.payment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.view.RoundedCard

@Composable
fun PendingPaymentLayout() {
    // TopStart sets the default placement only; the card below overrides it with align(Center).
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        RoundedCard(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center)
                    .padding(LayoutConstants.paddingMedium.dp),
        ) {
            pendingPaymentCard()
        }
    }
}
