// Stand-in for the kaluga library (com.dranoren.kaluga): the settings the Bluetooth scanner is built
// with.
package com.dranoren.kaluga.bluetooth.scanner

import com.dranoren.kaluga.bluetooth.device.ConnectionSettings
import com.dranoren.kaluga.permissions.base.Permissions

abstract class BaseScanner {

    /**
     * The stand-in scanner reads none of these: it finds the devices in range of the radio.
     */
    class Settings(
        permissions: Permissions,
        requestPermissions: Boolean,
        enableBluetooth: Boolean,
        connectionSettings: ConnectionSettings,
    )
}
