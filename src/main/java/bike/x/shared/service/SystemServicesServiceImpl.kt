/*
 * Exposes whether location and Bluetooth are switched on by handing through the flows of the two
 * monitoring services, each resolved from Koin on first access.
 */
package bike.x.shared.service

import bike.x.shared.service.monitoring.BluetoothMonitoringService
import bike.x.shared.service.monitoring.LocationMonitoringService
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SystemServicesServiceImpl : SystemServicesService, KoinComponent {

    private val locationMonitoringService: LocationMonitoringService by inject()
    private val bluetoothMonitoringService: BluetoothMonitoringService by inject()

    /**
     * Each read goes to the monitoring service's own property.
     */
    override val isLocationEnabled: Flow<Boolean> get() = locationMonitoringService.isLocationEnabled

    override val isBluetoothEnabled: Flow<Boolean> get() = bluetoothMonitoringService.isBluetoothEnabled
}
