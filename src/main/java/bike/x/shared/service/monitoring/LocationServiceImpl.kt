/*
 * Tracks the device location in a shared state flow. start launches one job in the caller's scope
 * that copies locations from a Kaluga location state repository, passed through known with a
 * sixty-second offset, into that flow. stop cancels the job and clears the value.
 * getKnownLocationOrNull reads the same flow, so it only finds a value while collection is
 * running.
 */
package bike.x.shared.service.monitoring

import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import com.dranoren.kaluga.location.BaseLocationManager
import com.dranoren.kaluga.location.Location
import com.dranoren.kaluga.location.LocationStateRepoBuilder
import com.dranoren.kaluga.location.known
import com.dranoren.kaluga.location.location
import com.dranoren.kaluga.permissions.location.LocationPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal class LocationServiceImpl(
    permission: LocationPermission,
    minLocationUpdateDistance: Float
) : LocationService, KoinComponent {

    /**
     * Offset handed to the repository's known call in startObservingLocation.
     */
    private val EXPIRATION_OFFSET: Duration = 60.seconds

    /**
     * Longest wait in getKnownLocationOrNull before it falls back to a flow of null.
     */
    private val LOCATION_TIMEOUT = 5.seconds

    private val repoBuilder: LocationStateRepoBuilder by inject()
    /**
     * Built once at construction from the injected builder, so Koin must already be started when
     * this class is created.
     */
    private val locationStateRepo = repoBuilder.create(
        permission,
        { locationPermission, permissions ->
            BaseLocationManager.Settings(
                locationPermission,
                permissions,
                minUpdateDistanceMeters = minLocationUpdateDistance
            )
        }
    )

    private val _currentLocation = MutableStateFlow<Location?>(null)
    override val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    private var locationJob: Job? = null

    /**
     * A job that finished without being cancelled still counts, so start will not relaunch it.
     */
    private val isCollecting: Boolean
        get() = when(val job = locationJob) {
            null -> false
            else -> job.isCancelled.not()
        }

    override fun start(scope: CoroutineScope) {
        // Repeated start calls leave the running job alone, so only one collector writes the state
        // flow.
        if (isCollecting) return

        locationJob = scope.launch {
            startObservingLocation()
        }
    }

    override fun stop() {
        locationJob?.cancel()
        // Clearing the job lets the next start launch again, and nulling the value makes
        // getKnownLocationOrNull wait for a fresh fix.
        locationJob = null
        _currentLocation.value = null
    }

    private suspend fun startObservingLocation() {
        locationStateRepo.location().known(EXPIRATION_OFFSET).collect { location ->
            _currentLocation.value = location
        }
    }

    override suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?> {
        // Suspends until the state flow holds a KnownLocation, for at most five seconds, and wraps
        // it in a one-element flow.
        val latestKnownLocation = withTimeoutOrNull(LOCATION_TIMEOUT) {
            flowOf(_currentLocation.filterIsInstance<Location.KnownLocation>().first())
        }

        return latestKnownLocation ?: flowOf(null)
    }

    // Emits the known location while it is younger than maxAge, then null once it expires.
    private fun Flow<Location>.knownOrNull(maxAge: Duration) = transformLatest { currentLocation ->
        val known = currentLocation.known ?: return@transformLatest emit(null)
        val expiration = known.time.millisecondSinceEpoch + maxAge.inWholeMilliseconds
        val now = DefaultKalugaDate.now().millisecondSinceEpoch

        val result = when {
            maxAge <= Duration.ZERO -> known
            expiration > now -> known
            else -> null
        }

        emit(result)

        if (result != null && maxAge > Duration.ZERO) {
            delay(expiration - now)
            emit(null)
        }
    }
}
