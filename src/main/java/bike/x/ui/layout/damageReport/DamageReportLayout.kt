/*
 * Shows the damage-report part of ending a journey as a bottom card. The card's body follows a
 * local DamageReportRoutingNavigator. Root asks about damage, Instructions and AddDefect collect a
 * defect text, and FinishReport shows a summary and ends the journey. The sub-navigator is created
 * for each home DamageReport state and reaches the home navigator through its parent. finish reads
 * the location, journey and bike, calls JourneysService.finish, then sends home to Root. Errors
 * appear as alerts, and isFinishing keeps the button disabled while finish runs.
 */
package bike.x.ui.layout.damageReport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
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

import bike.x.shared.models.Strings
import bike.x.shared.navigation.DamageReportRoutingNavigator
import bike.x.shared.navigation.DamageReportRoutingNavigator.RoutingState
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.monitoring.LocationService
import bike.x.shared.util.toGeoPoint
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.showMessage
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton

import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.logging.debug
import com.dranoren.kaluga.resources.compose.Composable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Walks the steps of a [DamageReportRoutingNavigator] for the journey being ended: whether the
 * bike is damaged, how to describe a defect, the defect, and the finish, which ends the journey
 * at the parking spot with the damage flag and defect. Without a known location the journey is
 * not ended. Back goes to the first step, and from there to the active journey.
 */
@Composable
fun DamageReportLayout(scope: BoxScope, state: HomeRoutingNavigator.RoutingState.DamageReport) {
    // Remembered with state as the key, so reaching the report again with another journey or spot
    // gets a fresh navigator instead of resuming the old steps.
    val navigator = remember(state) { DamageReportRoutingNavigator() }
    // Each navigate call updates step, which recomposes the card with that step's content.
    val step by navigator.routingState.collectAsState()
    val journeysService = koinInject<JourneysService>()
    val bikesService = koinInject<BikesService>()
    val locationService = koinInject<LocationService>()
    val alertBuilder = remember { AlertPresenter.Builder() }
    // On the main dispatcher, so the wait for a location runs on the main looper's clock.
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main }
    // Keyed on state like the navigator, so a new report starts with an empty defect. Moving
    // between steps of the same report keeps the typed text, even after going back to Root.
    var defect by remember(state) { mutableStateOf("") }
    var isFinishing by remember { mutableStateOf(false) }
    // Back from any later step jumps straight to Root rather than one step back. From Root it
    // leaves the report for the active journey.
    val onBack = {
        if (step == RoutingState.Root) {
            navigator.parent.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
        } else {
            navigator.navigate(RoutingState.Root)
        }
    }

    // Declared inside the composable so it can capture the navigator, the services and the state.
    // Only the FinishReport step calls it.
    fun finish(report: RoutingState.FinishReport) {
        isFinishing = true
        coroutineScope.launch {
            try {
                // first() takes a single current value. A null location stops here without ending
                // the journey, and finally still clears isFinishing.
                val location = locationService.getKnownLocationOrNull().first()
                if (location == null) {
                    alertBuilder.showMessage(coroutineScope, Strings.damageReportNoLocationTitle, Strings.damageReportNoLocationMessage)
                    return@launch
                }
                // The route carries only ids, so the journey and the bike are each read from their
                // service, taking the first emission.
                val journey = journeysService.journeyById(report.journeyInfo.journeyId).first()
                // A missing bike becomes an exception, which is caught below and shown as an alert
                // with its message.
                val bike = bikesService.bikeById(report.journeyInfo.bikeId).first()
                    ?: throw IllegalStateException("Bike ${report.journeyInfo.bikeId} not found")
                // report.defect != null is the damage flag, so any defect text marks the bike as
                // damaged and is sent along with the flag.
                journeysService.finish(
                    journey,
                    bike,
                    report.parkingSpotId,
                    location.toGeoPoint(),
                    report.defect != null,
                    report.defect,
                )
                // The home navigator returns to Root only after finish returns without throwing.
                navigator.parent.navigate(HomeRoutingNavigator.RoutingState.Root)
            } catch (e: Exception) {
                debug(e)
                // A null exception message shows as empty text under the generic error title.
                alertBuilder.showMessage(coroutineScope, Strings.errorTitle, e.message ?: "")
            } finally {
                // finally runs on success, on every caught error and on the early return for a
                // missing location, so the end-journey button is enabled again in each case.
                isFinishing = false
            }
        }
    }

    BackHandler(onBack = onBack)
    // The caller's BoxScope lets the card align itself to the bottom of that box.
    with(scope) {
        RoundedCard(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(LayoutConstants.paddingMedium.dp),
        ) {
            Column(
                modifier = Modifier.padding(bottom = LayoutConstants.paddingLarge.dp),
                verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingMedium.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                TopBar(
                    title = Strings.damageReportTitle,
                    onBackPressed = onBack,
                    navigationType = AuthNavigationType.Back,
                )
                val stepModifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = LayoutConstants.paddingLarge.dp)
                // Binding step to current lets each branch smart-cast to its state type and read
                // that step's own fields.
                when (val current = step) {
                    RoutingState.Root -> {
                        XBText(text = Strings.damageReportQuestion, modifier = stepModifier)
                        // Choosing no damage skips straight to FinishReport with no defect.
                        XBTextButton(
                            modifier = stepModifier,
                            text = Strings.damageReportNoDamage,
                            onClickAction = {
                                navigator.navigate(RoutingState.FinishReport(state.journeyInfo, state.parkingSpotId))
                            },
                        )
                        // Instructions carries only journeyInfo, so the next step takes the spot
                        // id from the home state again.
                        XBTextButton(
                            modifier = stepModifier,
                            text = Strings.damageReportHasDamage,
                            onClickAction = { navigator.navigate(RoutingState.Instructions(state.journeyInfo)) },
                        )
                    }
                    is RoutingState.Instructions -> {
                        Images.wrench.Composable(
                            modifier = Modifier.size(64.dp),
                            contentDescription = null,
                        )
                        XBText(text = Strings.damageReportInstructions, modifier = stepModifier)
                        XBTextButton(
                            modifier = stepModifier,
                            text = Strings.next,
                            onClickAction = {
                                navigator.navigate(RoutingState.AddDefect(current.journeyInfo, state.parkingSpotId))
                            },
                        )
                    }
                    is RoutingState.AddDefect -> {
                        // singleLine is not set, so the field can grow for a longer description.
                        OutlinedTextField(
                            value = defect,
                            onValueChange = { defect = it },
                            modifier = stepModifier,
                            label = { Text(Strings.damageReportDefectHint) },
                        )
                        // Enabled only for non-blank text, and the text is trimmed, so a
                        // FinishReport from here always has a non-empty defect.
                        XBTextButton(
                            modifier = stepModifier,
                            text = Strings.continueButton,
                            enabled = defect.isNotBlank(),
                            onClickAction = {
                                navigator.navigate(RoutingState.FinishReport(current.journeyInfo, current.parkingSpotId, defect.trim()))
                            },
                        )
                    }
                    is RoutingState.FinishReport -> {
                        // With a defect, the text is inserted into the summary format string;
                        // without one, the no-damage summary shows.
                        XBText(
                            text = current.defect?.let { Strings.damageReportSummaryDefect.format(it) }
                                ?: Strings.damageReportSummaryNoDamage,
                            modifier = stepModifier,
                        )
                        // Disabled while finish runs, so repeated taps cannot send a second finish
                        // request.
                        XBTextButton(
                            modifier = stepModifier,
                            text = Strings.endJourney,
                            enabled = !isFinishing,
                            onClickAction = { finish(current) },
                        )
                    }
                }
            }
        }
    }
}
