/*
 * Turns a Permissions object into Bluetooth scanner settings; BluetoothServiceDefinition hands
 * this provider to the BluetoothBuilder when it creates the BluetoothService.
 */
package bike.x.shared.di

import com.dranoren.kaluga.bluetooth.device.ConnectionSettings
import com.dranoren.kaluga.bluetooth.scanner.BaseScanner
import com.dranoren.kaluga.permissions.base.Permissions

/**
 * As an object it holds no state, so the single instance can be passed anywhere a settings factory
 * is needed.
 */
object BluetoothScannerSettingsProvider : (Permissions) -> BaseScanner.Settings {
    override fun invoke(permissions: Permissions): BaseScanner.Settings {
        // Scanner settings that never reconnect automatically
        return BaseScanner.Settings(
            permissions,
            false,
            false,
            connectionSettings = ConnectionSettings(ConnectionSettings.ReconnectionSettings.Never)
        )
    }
}
