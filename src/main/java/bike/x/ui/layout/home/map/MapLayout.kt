/*
 * Draws the map screen from three state flows of MapViewModel: the parking spots, the centre and
 * the zoom. Each flow is collected, so any change recomposes the screen. A selection goes back to
 * the view model through onParkingSpotSelected with the spot's uid.
 */
package bike.x.ui.layout.home.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.XBText

import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.resources.compose.Composable

/**
 * A plain stand-in for the map renderer: where the map is centred and how far it is zoomed, and
 * one marker per parking spot, with its name. Tapping a marker selects its parking spot.
 */
@Composable
fun MapLayout(viewModel: MapViewModel) {
    val parkingSpots by viewModel.parkingSpots.stateFlow.collectAsState()
    val mapCenter by viewModel.mapCenter.stateFlow.collectAsState()
    val mapZoom by viewModel.mapZoom.stateFlow.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.backgroundColor.composeThemedColor()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The centre and zoom appear only once a centre exists; the zoom is formatted into
        // Strings.mapCenter together with the centre's latitude and longitude.
        mapCenter?.let {
            XBText(
                text = Strings.mapCenter.format(it.latitude, it.longitude, mapZoom),
                style = TextStyles.textOnBackground3Small,
            )
        }
        // The whole row, padding included, takes the tap, because clickable comes before padding
        // in the modifier chain.
        parkingSpots.forEach { parkingSpot ->
            Row(
                modifier = Modifier
                    .clickable { viewModel.onParkingSpotSelected(parkingSpot.uid) }
                    .padding(LayoutConstants.paddingSmall.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The marker is given no content description; the spot's name next to it is the
                // row's text.
                Images.marker.Composable(
                    modifier = Modifier.size(LayoutConstants.iconSizeMedium.dp),
                    contentDescription = null,
                )
                XBText(
                    text = parkingSpot.name,
                    modifier = Modifier.padding(start = LayoutConstants.paddingSmall.dp),
                )
            }
        }
    }
}
