/*
 * Tracks the damage-report flow's current routing state as a mutable state flow that starts at the
 * root route, with the home navigator as parent.
 */
package bike.x.shared.navigation

import bike.x.shared.models.journey.JourneyInfo
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DamageReportRoutingNavigator : RoutingNavigator<DamageReportRoutingNavigator.RoutingState>, KoinComponent {
    /**
     * Koin resolves this lazily on first access, so a matching definition must be registered by
     * then.
     */
    override val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState>
            by inject()

    sealed class RoutingState(val route: String) {
        object Root : RoutingState(route = "ReportDamage")
        data class Instructions(
            val journeyInfo: JourneyInfo
        ) :
            RoutingState("Instructions")

        data class AddDefect(
            val journeyInfo: JourneyInfo,
            val parkingSpotId: String
        ) :
            RoutingState("AddDefect")

        // Its route string differs from the class name, and defect stays null unless one is
        // passed.
        data class FinishReport(
            val journeyInfo: JourneyInfo,
            val parkingSpotId: String,
            val defect: String? = null
        ) :
            RoutingState("FinishJourney")
    }

    override val routingState: MutableStateFlow<RoutingState> =
        MutableStateFlow(RoutingState.Root)
    /**
     * Starts as null, so there is no previous state until one is assigned.
     */
    override val previousRoutingState: MutableStateFlow<RoutingState?> = MutableStateFlow(null)
}
