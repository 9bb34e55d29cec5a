/*
 * Lays out the header of a parking spot's sheet as a padded column, built only from its parameters
 * and holding no state of its own. An optional image comes first, then the name, then a row
 * pairing the address link with the distance, and last the description text.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.compose.Composable

/**
 * The top of a parking spot's sheet: its thumbnail, name, address and distance, and description.
 * The thumbnail is taller when [extendedThumbnail] is set. Tapping the address calls
 * [onAddressLabelPressed].
 */
@Composable
fun ParkingSpotHeaderLayout(
    name: String,
    address: String,
    distance: String,
    description: String,
    image: KalugaImage?,
    extendedThumbnail: Boolean,
    onAddressLabelPressed: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
    ) {
        // Nothing is drawn for a null image; otherwise the image spans the width and is 160 dp
        // tall when extended, 80 dp when not.
        image?.Composable(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (extendedThumbnail) 160.dp else 80.dp),
            contentDescription = null,
        )
        XBTitleText(text = name)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the address take the row's free width, so the distance stays at the
            // end. Only the address is clickable.
            XBText(
                text = address,
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onAddressLabelPressed),
                style = TextStyles.link,
            )
            XBText(
                text = distance,
                modifier = Modifier.padding(start = LayoutConstants.paddingSmall.dp),
                style = TextStyles.textOnBackground3Small,
            )
        }
        XBText(text = description)
    }
}
