/*
 * Builds the home screen's top row from HomeViewModel state: a weighted column of journey cards on
 * the left and a fixed profile button on the right. The cards are shown only while
 * isActivityBannerVisible is true. When a card is tapped, it compares the navigator's current
 * route with its own parking spot and decides between selecting and deselecting that spot. It then
 * calls the matching callback supplied by the caller.
 */
package bike.x.ui.layout.home.topBanner

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.layout.home.topBanner.activityRow.ActivityBannerJourneyItemLayout

import com.dranoren.kaluga.resources.compose.Composable

/**
 * The banner at the top of the home screen: the activity banner, one row per active journey while
 * it is visible, and the profile button. Tapping a journey's row selects its parking spot, and
 * tapping it again while that spot is open deselects it.
 */
@Composable
fun TopBannerLayout(
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel,
    onParkingSpotSelected: (String) -> Unit,
    onParkingSpotDeselected: () -> Unit,
) {
    val isActivityBannerVisible by viewModel.isActivityBannerVisible.stateFlow.collectAsState()
    val activityBannerItems by viewModel.activityBannerItems.stateFlow.collectAsState()

    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight gives the cards all the width the profile card leaves over.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
        ) {
            if (isActivityBannerVisible) {
                activityBannerItems.forEach { item ->
                    val parkingSpotId = (item as? ActivityBannerJourneyItemViewModel)?.parkingSpotId
                    // Keyed by journey, so each card keeps its composition state when the list
                    // reorders.
                    key(item.journeyId) {
                        RoundedCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = parkingSpotId != null) {
                                    parkingSpotId?.let {
                                        // The route is read at tap time. Example: with the route
                                        // at ParkingSpot("a"), tapping the card for "a" deselects
                                        // it, and tapping a card for "b" selects "b".
                                        if (viewModel.navigator.routingState.value == HomeRoutingNavigator.RoutingState.ParkingSpot(it)) onParkingSpotDeselected() else onParkingSpotSelected(it)
                                    }
                                },
                        ) {
                            ActivityBannerJourneyItemLayout(item)
                        }
                    }
                }
            }
        }
        RoundedCard(
            modifier = Modifier.padding(start = LayoutConstants.paddingSmall.dp),
        ) {
            // Opens the profile by navigating the home navigator directly, not through a callback.
            IconButton(onClick = { viewModel.navigator.navigate(HomeRoutingNavigator.RoutingState.Profile) }) {
                Images.profile.Composable(
                    modifier = Modifier.size(LayoutConstants.iconSizeMedium.dp),
                    contentDescription = Strings.profile,
                )
            }
        }
    }
}
