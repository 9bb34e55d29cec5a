/*
 * Shows one row per bike type among the bikes currently at a parking spot, and runs a caller's
 * suspending action for the chosen type. The spot's bike list comes from ParkingSpotsService as a
 * flow and is turned into Compose state. Each recomposition derives the sorted, deduplicated types
 * from that list. A single isRunning flag, shared by every row, disables all buttons while an
 * action runs. A remembered coroutine scope runs the action and catches its exception to show an
 * alert. CreateReservationsLayout and SelectBikeLayout supply the action, and
 * CreateReservationsLayout reports a failed reservation by throwing.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.countType
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.service.ParkingSpotsService
import bike.x.ui.common.util.showMessage
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton

import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.logging.debug

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * The bike types at a parking spot that the user may ride, highest priority first, each with its
 * number of bikes and a button that runs [onAction] with the bikes of that type. Back returns to
 * the parking spot's details. A failing action shows its message.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Composable
internal fun BikeTypesLayout(
    parkingSpotId: String,
    title: String,
    actionTitle: String,
    navigator: ParkingSpotRoutingNavigator,
    onAction: suspend (bikes: List<Bike>, bikeType: BikeType) -> Unit,
) {
    val parkingSpotsService = koinInject<ParkingSpotsService>()
    // Keyed on the id, so the flow is built once per parking spot; without remember, each
    // recomposition would create a new flow and restart collection. flatMapLatest drops the
    // previous spot's bike flow whenever the spot flow emits again.
    val bikes by remember(parkingSpotId) {
        parkingSpotsService.parkingSpot(parkingSpotId).flatMapLatest { it.bikesFlow }
    }.collectAsState(initial = emptyList())
    // Example: bikes of types A (priority 1), B (priority 3) and A give [B, A]. Types with equal
    // priority keep the order in which they first appear, since the sort is stable.
    val bikeTypes = bikes.map { it.type }.distinct().sortedByDescending { it.priority }
    val alertBuilder = remember { AlertPresenter.Builder() }
    val coroutineScope = rememberCoroutineScope()
    // One flag for all rows: it is set before the coroutine is launched, so every button is
    // disabled from the next recomposition on.
    var isRunning by remember { mutableStateOf(false) }
    val onBack = { navigator.navigate(ParkingSpotRoutingNavigator.RoutingState.Root) }

    Column(
        modifier = Modifier.padding(bottom = LayoutConstants.paddingLarge.dp),
        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
    ) {
        TopBar(
            title = title,
            onBackPressed = onBack,
            navigationType = AuthNavigationType.Back,
        )
        // This is also true until the flow first emits, because collection starts from an empty
        // list.
        if (bikeTypes.isEmpty()) {
            XBText(
                text = Strings.noBikesAvailable,
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingLarge.dp),
            )
        }
        bikeTypes.forEach { bikeType ->
            Row(
                modifier = Modifier.padding(horizontal = LayoutConstants.paddingLarge.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    XBHeadingText(text = bikeType.localizedValue())
                    // Counts the bikes of this type in the whole list; for example, three bikes of
                    // type A pass 3 to format.
                    XBText(
                        text = Strings.bikeTypeAvailable.format(bikes.countType(bikeType)),
                        style = TextStyles.textOnBackground3Small,
                    )
                }
                XBTextButton(
                    text = actionTitle,
                    contentDescription = "$actionTitle ${bikeType.localizedValue()}",
                    enabled = !isRunning,
                    onClickAction = {
                        isRunning = true
                        coroutineScope.launch {
                            // Callers signal failure by throwing, and the exception's message is
                            // shown in an alert launched in the same scope.
                            try {
                                onAction(bikes, bikeType)
                            } catch (e: Exception) {
                                debug(e)
                                alertBuilder.showMessage(coroutineScope, Strings.errorTitle, e.message ?: "")
                            } finally {
                                // Cleared whether the action returned or threw, so the buttons
                                // become usable again.
                                isRunning = false
                            }
                        }
                    },
                )
            }
        }
    }
}
