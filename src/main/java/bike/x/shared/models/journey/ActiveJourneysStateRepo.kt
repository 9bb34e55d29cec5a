package bike.x.shared.models.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.service.JourneysService

import com.dranoren.kaluga.base.state.HotStateFlowRepo
import com.dranoren.kaluga.base.state.KalugaState

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The signed-in user's active journeys, each with its latest status.
 */
sealed class ActiveJourneysState : KalugaState {

    object Loading : ActiveJourneysState()

    data class Loaded(val journeys: List<Pair<Journey, Journey.JourneyStatus>>) : ActiveJourneysState() {
        val hasJourneys = journeys.isNotEmpty()

        /**
         * A pending journey has been asked for and not yet confirmed.
         */
        val hasPendingJourneys = journeys.any { (_, status) -> status == Journey.JourneyStatus.Pending }

        val hasActiveJourneys = journeys.any { (_, status) -> status != Journey.JourneyStatus.Pending && status != Journey.JourneyStatus.Finished }
    }
}

/**
 * Follows [JourneysService.activeJourneys] with the status each journey has stored; Loading until the
 * list has been read.
 */
class ActiveJourneysStateRepo : HotStateFlowRepo<ActiveJourneysState>(initialState = { ActiveJourneysState.Loading }), KoinComponent {

    private val journeysService: JourneysService by inject()

    init {
        launch {
            journeysService.activeJourneys
                .map { journeys -> journeys.map { it to Journey.JourneyStatus(it.data.status) } }
                .collect { journeys ->
                    takeAndChangeState { { ActiveJourneysState.Loaded(journeys) } }
                }
        }
    }
}
