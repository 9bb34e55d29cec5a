/*
 * Reports whether device location is switched on, checking LocationManager again on each
 * providers-changed broadcast that BroadcastService observes.
 */
package bike.x.shared.service.monitoring

import android.content.Context
import android.location.LocationManager
import bike.x.shared.service.BroadcastService
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Whether the device's location service is switched on.
 */
class LocationMonitoringService : KoinComponent {

    private val context: Context by inject()
    private val broadcastService: BroadcastService by inject()

    /**
     * LocationManager.isLocationEnabled is an Android 9 (API 28) method.
     */
    val isLocationEnabled: Flow<Boolean> = broadcastService.observe(LocationManager.PROVIDERS_CHANGED_ACTION) {
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
    }
}
