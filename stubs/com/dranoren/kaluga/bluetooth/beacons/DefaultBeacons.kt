// Stand-in for the kaluga library (com.dranoren.kaluga): the beacon scanner. The project only
// registers it in Koin and never scans for beacons, so it keeps nothing.
package com.dranoren.kaluga.bluetooth.beacons

import com.dranoren.kaluga.bluetooth.BluetoothService

import kotlin.time.Duration

class DefaultBeacons(bluetoothService: BluetoothService, duration: Duration)
