// Stand-in for the kaluga library (com.dranoren.kaluga): the settings the Bluetooth scanner is built
// with.
package com.dranoren.kaluga.bluetooth.scanner

import com.dranoren.kaluga.bluetooth.device.ConnectionSettings
import com.dranoren.kaluga.permissions.base.Permissions

abstract class BaseScanner {

    /**
     * @param requestPermissions whether scanning asks for missing permissions itself.
     * @param enableBluetooth whether scanning asks to switch Bluetooth on itself.
     * @param connectionSettings how connections to found devices behave.
     */
    class Settings(
        val permissions: Permissions,
        val requestPermissions: Boolean,
        val enableBluetooth: Boolean,
        val connectionSettings: ConnectionSettings,
    )
}
