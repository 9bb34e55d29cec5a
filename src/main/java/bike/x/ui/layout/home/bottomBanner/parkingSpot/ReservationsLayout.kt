/*
 * Lists the bike type of each reservation under a heading, and draws nothing for an empty list.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.data.Reservation
import bike.x.shared.resources.LayoutConstants
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText

/**
 * The reservations at a parking spot under their title, one line per reserved bike type. Without
 * reservations nothing is drawn.
 */
@Composable
fun ReservationsLayout(
    reservations: List<Reservation>,
    reservationsTitle: String,
) {
    if (reservations.isNotEmpty()) {
        Column(
            modifier = Modifier.padding(LayoutConstants.paddingMedium.dp),
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
        ) {
            XBHeadingText(text = reservationsTitle)
            // One line per reservation, so two reservations of the same type give two identical
            // lines.
            reservations.forEach { reservation ->
                XBText(text = reservation.bikeType.localizedValue())
            }
        }
    }
}
