package bike.x.shared.mocks

import bike.x.shared.service.monitoring.BluetoothMonitoringService

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Bluetooth is on when the mock is built with [isBluetoothGranted]; tests may switch it.
 */
class BluetoothMonitoringServiceMock(isBluetoothGranted: Boolean) : BluetoothMonitoringService {
    override val isBluetoothEnabled = MutableStateFlow(isBluetoothGranted)
}
