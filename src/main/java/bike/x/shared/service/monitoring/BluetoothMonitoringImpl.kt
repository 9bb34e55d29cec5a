package bike.x.shared.service.monitoring

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import bike.x.shared.service.BroadcastService
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Follows the state of the device's Bluetooth adapter; a device without one never has it enabled.
 */
class BluetoothMonitoringImpl : BluetoothMonitoringService, KoinComponent {

    private val context: Context by inject()
    private val broadcastService: BroadcastService by inject()

    override val isBluetoothEnabled: Flow<Boolean> = broadcastService.observe(BluetoothAdapter.ACTION_STATE_CHANGED) {
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true
    }
}
