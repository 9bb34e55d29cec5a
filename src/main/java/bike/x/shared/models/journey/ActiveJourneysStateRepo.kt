package bike.x.shared.models.journey

import bike.x.shared.models.data.Journey
import bike.x.shared.service.JourneysService

import com.dranoren.kaluga.base.state.HotStateFlowRepo
import com.dranoren.kaluga.base.state.KalugaState

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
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
 * Follows [JourneysService.activeJourneys] and the status of each journey; Loading until the list and
 * every status have been read.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ActiveJourneysStateRepo : HotStateFlowRepo<ActiveJourneysState>(initialState = { ActiveJourneysState.Loading }), KoinComponent {

    private val journeysService: JourneysService by inject()

    init {
        launch {
            journeysService.activeJourneys
                .flatMapLatest { journeys ->
                    if (journeys.isEmpty()) {
                        flowOf(emptyList())
                    } else {
                        combine(journeys.map { journey -> journey.status.map { journey to it } }) { it.toList() }
                    }
                }
                .collect { journeys ->
                    takeAndChangeState { { ActiveJourneysState.Loaded(journeys) } }
                }
        }
    }
}
