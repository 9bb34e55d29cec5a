/*
 * Koin definition that creates a PermissionsServiceMock from location and Bluetooth grant flags
 * captured at construction, so each flag combination needs its own factory instance.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PermissionsServiceMock
import bike.x.shared.service.monitoring.PermissionsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Both flags pass through unchanged, and the Koin scope and parameters are not consulted.
 */
class MocksPermissionsService(
    private val isLocationGranted: Boolean,
    private val isBluetoothGranted: Boolean,
) : (Scope, ParametersHolder) -> PermissionsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PermissionsService =
        PermissionsServiceMock(
            isLocationGranted = isLocationGranted,
            isBluetoothGranted = isBluetoothGranted,
        )
}
