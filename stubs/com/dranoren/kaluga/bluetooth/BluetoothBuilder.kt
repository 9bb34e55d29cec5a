// Stand-in for the kaluga library (com.dranoren.kaluga): builds the Bluetooth service over the
// stand-in radio of device/Radio.kt.
package com.dranoren.kaluga.bluetooth

import com.dranoren.kaluga.bluetooth.scanner.BaseScanner
import com.dranoren.kaluga.permissions.base.Permissions

/**
 * @param permissions handed to the settings factory of [create].
 */
class BluetoothBuilder(private val permissions: Permissions) {

    /**
     * A service whose scanner uses the settings that [scannerSettings] makes from this builder's
     * permissions.
     */
    fun create(scannerSettings: (Permissions) -> BaseScanner.Settings): BluetoothService =
        BluetoothService(scannerSettings(permissions))
}
