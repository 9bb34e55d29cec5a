/*
 * Shows how to charge the bike at one parking spot during the end-of-journey flow. It looks up the
 * spot, follows it to its merchant's charging configuration, and shows that configuration's title
 * and instructions. Fixed fallback strings show until a value arrives or when there is none. The
 * system back and the bar's back button both return to ActiveJourney. The continue button moves on
 * to DamageReport with the same journey and spot.
 */
package bike.x.ui.layout.chargeBike

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.MerchantsService
import bike.x.shared.service.ParkingSpotsService
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton

import com.dranoren.kaluga.resources.compose.Composable

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest

import org.koin.compose.koinInject

/**
 * How to charge the bike at a parking spot that requires charging, as the spot's merchant
 * configures it, and a button on to the damage report. Back returns to the active journey.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
fun ChargeBikeLayout(
    journeyInfo: JourneyInfo,
    parkingSpotId: String,
) {
    val navigator = koinInject<HomeRoutingNavigator>()
    val parkingSpotsService = koinInject<ParkingSpotsService>()
    val merchantsService = koinInject<MerchantsService>()
    // Keyed on parkingSpotId, so the flow chain is built once per spot rather than on every
    // recomposition, and a new id rebuilds it. collectAsState starts at null, so the fallback
    // texts show first.
    val chargingConfiguration by remember(parkingSpotId) {
        // flatMapLatest drops the previous merchant lookup whenever the spot emits again. If the
        // spot's merchant changes, only the new merchant's configuration is shown.
        parkingSpotsService.parkingSpot(parkingSpotId).flatMapLatest {
            merchantsService.chargingConfiguration(it.data.merchant)
        }
    }.collectAsState(initial = null)
    // One lambda is shared by the system back and the TopBar button, so both leave the same way.
    val onBack = { navigator.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney) }

    // While this screen is composed, the system back runs onBack instead of closing the screen.
    BackHandler(onBack = onBack)
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Same bottom-card layout as OverlayCard, but the column here has only bottom padding, so
        // the TopBar reaches the card's edges.
        RoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LayoutConstants.paddingMedium.dp),
        ) {
            Column(
                modifier = Modifier.padding(bottom = LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The title falls back to the generic charge title while the configuration is
                // null.
                TopBar(
                    title = chargingConfiguration?.title ?: Strings.chargeBikeTitle,
                    onBackPressed = onBack,
                    navigationType = AuthNavigationType.Back,
                )
                Images.bikeBattery.Composable(
                    modifier = Modifier.size(64.dp),
                    contentDescription = null,
                )
                // While chargingConfiguration is null, whether still loading or absent, the
                // no-configuration text is shown.
                XBText(
                    text = chargingConfiguration?.instructions ?: Strings.chargeBikeNoConfiguration,
                    modifier = Modifier.padding(horizontal = LayoutConstants.paddingLarge.dp),
                )
                // Passes journeyInfo and parkingSpotId on unchanged, because the damage report
                // needs both to finish the journey at this spot.
                XBTextButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = LayoutConstants.paddingLarge.dp),
                    text = Strings.continueButton,
                    onClickAction = {
                        navigator.navigate(HomeRoutingNavigator.RoutingState.DamageReport(journeyInfo, parkingSpotId))
                    },
                )
            }
        }
    }
}
