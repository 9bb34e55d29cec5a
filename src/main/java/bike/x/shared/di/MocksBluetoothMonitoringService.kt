/*
 * Koin definition that builds a BluetoothMonitoringServiceMock and passes along the
 * Bluetooth-granted flag fixed when this factory is constructed.
 */
package bike.x.shared.di

import bike.x.shared.mocks.BluetoothMonitoringServiceMock
import bike.x.shared.service.monitoring.BluetoothMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each instance always produces mocks with the same flag, so a different setting needs a second
 * instance.
 */
class MocksBluetoothMonitoringService(
    private val isBluetoothGranted: Boolean,
) : (Scope, ParametersHolder) -> BluetoothMonitoringService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BluetoothMonitoringService =
        BluetoothMonitoringServiceMock(
            isBluetoothGranted = isBluetoothGranted,
        )
}
