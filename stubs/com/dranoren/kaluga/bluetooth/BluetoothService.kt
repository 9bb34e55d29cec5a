// Stand-in for the kaluga library (com.dranoren.kaluga): finds Bluetooth devices by identifier among
// the peripherals in range of the stand-in radio (device/Radio.kt).
package com.dranoren.kaluga.bluetooth

import com.dranoren.kaluga.bluetooth.device.Device
import com.dranoren.kaluga.bluetooth.device.Radio
import com.dranoren.kaluga.bluetooth.scanner.BaseScanner

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class BluetoothService(scannerSettings: BaseScanner.Settings) {

    /**
     * Scans for the device with [identifier]: emits it while it is in range and null while it is
     * not, again on each change.
     */
    fun device(identifier: String): Flow<Device?> =
        Radio.peripheral(identifier).map { peripheral -> peripheral?.let { Device(it) } }
}
