package bike.x.ui.layout.home.bottomBanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.journey.JourneyInfo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.ParkingSpotState
import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.layout.home.bottomBanner.parkingSpot.ParkingSpotLayout

import com.dranoren.kaluga.base.text.format

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.compose.koinInject

/**
 * The banner at the bottom of the home screen, by route: a parking spot's sheet, or the active
 * journeys with their "end journey" button, also on Root, where the home screen returns after the
 * profile or a sheet is closed (nothing shows there without journeys). Other routes show nothing here.
 */
@Composable
fun BottomBannerLayout(
    viewModel: HomeViewModel,
    modifier: Modifier = Modifier,
    adjustMapZoomCenterOnBike: (String) -> Unit,
) {
    val route by viewModel.navigator.routingState.collectAsState()

    when (val state = route) {
        is RoutingState.ParkingSpot -> {
            val isBooking by viewModel.isBooking.stateFlow.collectAsState()
            // Each parking spot gets its own sheet, with its own navigator.
            key(state.parkingSpotId) {
                ParkingSpotLayout(
                    parkingSpot = state,
                    modifier = modifier.padding(LayoutConstants.paddingSmall.dp),
                    appVariantType = viewModel.appVariant.type,
                    isBooking = isBooking,
                )
            }
        }
        RoutingState.ActiveJourney, RoutingState.Root -> ActiveJourneysLayout(viewModel.navigator, modifier, adjustMapZoomCenterOnBike)
        else -> {}
    }
}

@Composable
private fun ActiveJourneysLayout(
    navigator: HomeRoutingNavigator,
    modifier: Modifier,
    adjustMapZoomCenterOnBike: (String) -> Unit,
) {
    val journeysService = koinInject<JourneysService>()
    val journeys by journeysService.activeJourneys.collectAsState(initial = emptyList())
    val geoParkingSpotService = koinInject<GeoParkingSpotService>()
    val parkingSpotState by remember { geoParkingSpotService.parkingSpotState }.collectAsState(initial = ParkingSpotState.NoGpsSignal)
    val parkingSpot = (parkingSpotState as? ParkingSpotState.ParkingSpotInRange)?.parkingSpot

    if (journeys.isNotEmpty()) {
        RoundedCard(
            modifier = modifier
                .fillMaxWidth()
                .padding(LayoutConstants.paddingSmall.dp),
        ) {
            Column(
                modifier = Modifier.padding(LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
            ) {
                journeys.forEach { journey ->
                    key(journey.uid) {
                        ActiveJourneyLayout(journey, parkingSpot, navigator, adjustMapZoomCenterOnBike)
                    }
                }
            }
        }
    }
}

/**
 * One active journey: where it started, and "end journey" at the parking spot the rider is at,
 * which goes on to the drop-off at a parking spot with lockers, to charging where the spot
 * requires it, and else to the damage report; away from a parking spot the row says so. The map
 * centres on the journey's bike when the row shows.
 */
@Composable
private fun ActiveJourneyLayout(
    journey: Journey,
    parkingSpot: ParkingSpot?,
    navigator: HomeRoutingNavigator,
    adjustMapZoomCenterOnBike: (String) -> Unit,
) {
    val parkingSpotsService = koinInject<ParkingSpotsService>()
    val parkingSpotId = journey.parkingSpotId
    val parkingSpotName by remember(parkingSpotId) {
        parkingSpotId?.let { id -> parkingSpotsService.parkingSpot(id).map { it.name } } ?: flowOf("")
    }.collectAsState(initial = "")

    LaunchedEffect(journey.bikeId) { adjustMapZoomCenterOnBike(journey.bikeId) }

    XBHeadingText(text = Strings.activeJourneyTitle)
    XBText(text = Strings.activeJourneyStartedAt.format(parkingSpotName))
    if (parkingSpot == null) XBText(text = Strings.endJourneyNoParkingSpot)
    XBTextButton(
        modifier = Modifier.fillMaxWidth(),
        text = Strings.endJourney,
        enabled = parkingSpot != null,
        onClickAction = {
            parkingSpot?.let { spot ->
                val journeyInfo = JourneyInfo(journey.uid, journey.bikeId)
                navigator.navigate(
                    when {
                        spot.hasLockers -> RoutingState.DropOffBikeToLocker(journey.uid, spot.uid, journey.bikeId)
                        spot.requiresBikeCharging -> RoutingState.ChargeBike(journeyInfo, spot.uid)
                        else -> RoutingState.DamageReport(journeyInfo, spot.uid)
                    },
                )
            }
        },
    )
}
