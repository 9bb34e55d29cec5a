package bike.x.shared.service.monitoring

import kotlinx.coroutines.flow.Flow

/**
 * Whether Bluetooth, which the bike locks need, can be used.
 */
interface BluetoothMonitoringService {
    val isBluetoothEnabled: Flow<Boolean>
}
