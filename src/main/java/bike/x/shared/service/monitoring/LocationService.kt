/*
 * Declares location tracking tied to a caller's scope: start begins updates into currentLocation
 * and stop ends them, as MapViewModel starts it on resume.
 */
package bike.x.shared.service.monitoring

import com.dranoren.kaluga.location.Location
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The device's position while [start]ed.
 */
interface LocationService {
    val currentLocation: StateFlow<Location?>

    fun start(scope: CoroutineScope)

    fun stop()

    suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?>
}
