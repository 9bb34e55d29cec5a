package bike.x.shared.viewModels.home.topBanner.row

import bike.x.shared.models.BikeType
import bike.x.shared.models.Strings
import bike.x.shared.models.data.Journey
import bike.x.shared.service.ParkingSpotsService

import com.dranoren.kaluga.architecture.observable.toInitializedObservable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The row of a journey: its bike's type, and the parking spot it started at, which a tap selects.
 *
 * @param bikeType the type of the journey's bike, null when the bike cannot be read.
 */
class ActivityBannerJourneyItemViewModel(
    journey: Journey,
    bikeType: BikeType?,
) : BaseActivityBannerJourneyItemViewModel(journey.uid), KoinComponent {

    private val parkingSpotsService: ParkingSpotsService by inject()

    val title: String = bikeType?.localizedValue() ?: Strings.activityBannerJourney

    val parkingSpotId: String? = journey.parkingSpotId

    private val parkingSpotName = MutableStateFlow("")

    /**
     * The name of the parking spot, read while the row is shown.
     */
    val subtitle = parkingSpotName.toInitializedObservable("", coroutineScope)

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        parkingSpotId?.let { parkingSpotId ->
            scope.launch {
                parkingSpotsService.parkingSpot(parkingSpotId).collect { parkingSpotName.value = it.name }
            }
        }
    }
}
