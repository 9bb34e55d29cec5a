// Stand-in for the kaluga library (com.dranoren.kaluga): the beacon scanner over a Bluetooth service.
package com.dranoren.kaluga.bluetooth.beacons

import com.dranoren.kaluga.bluetooth.BluetoothService

import kotlin.time.Duration

/**
 * @param timeout how long a beacon counts as found after it was last seen.
 */
class DefaultBeacons(val bluetoothService: BluetoothService, val timeout: Duration)
