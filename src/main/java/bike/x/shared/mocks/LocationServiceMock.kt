package bike.x.shared.mocks

import bike.x.shared.service.monitoring.LocationService

import com.dranoren.kaluga.location.Location

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Reports [lastKnownLocation] as the current location while started.
 */
class LocationServiceMock : LocationService {

    /**
     * The position of the device, set by a test.
     */
    var lastKnownLocation: Location.KnownLocation? = null
        set(value) {
            field = value
            if (isStarted) _currentLocation.value = value
        }

    private var isStarted = false

    private val _currentLocation = MutableStateFlow<Location?>(null)
    override val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    override fun start(scope: CoroutineScope) {
        isStarted = true
        _currentLocation.value = lastKnownLocation
    }

    override fun stop() {
        isStarted = false
        _currentLocation.value = null
    }

    override suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?> =
        flowOf(_currentLocation.value as? Location.KnownLocation)
}
