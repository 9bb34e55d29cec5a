package bike.x.shared.models.data

import bike.x.shared.models.lock.AxaLockRingLockState
import bike.x.shared.service.AxaLockKeySessionService
import bike.x.shared.service.AxaLockService

import com.dranoren.kaluga.bluetooth.BluetoothService
import com.dranoren.kaluga.logging.warn

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A bike's AXA lock: its document and the Bluetooth device it stands for.
 * @property data the [LockData] that is represented by this class
 */
class Lock(
    val data: LockData
) : KoinComponent {
    private val bluetoothService: BluetoothService by inject()
    private val keySessionService: AxaLockKeySessionService by inject()

    enum class LockState {
        LOCKED,
        UNLOCKED,
    }

    /**
     * Throws on construction if data has no documentID; the lock's keys are read by this id.
     */
    val uid = data.documentID!!

    private val device get() = bluetoothService.device(data.macAddress)

    /**
     * The ring lock state that the device notifies, again on each change; null while the device is
     * out of range or not connected, or reports neither closed nor open.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: Flow<LockState?> = device.flatMapLatest { device ->
        device?.isConnected?.flatMapLatest { connected ->
            if (connected) {
                device.notifications(AxaLockService.STATUS_CHARACTERISTIC).map { it.ringLockState().lockState }
            } else {
                flowOf(null)
            }
        } ?: flowOf(null)
    }

    /**
     * Suspends until the device is in range, then connects unless connected already.
     */
    suspend fun connect() {
        device.filterNotNull().first().connect()
    }

    suspend fun disconnect() {
        device.first()?.disconnect()
    }

    /**
     * Opens the lock through a key session, unless it reports open already.
     */
    suspend fun unlock() = sendKeyUnless(LockState.UNLOCKED)

    /**
     * Closes the lock through a key session, unless it reports closed already.
     */
    suspend fun lock() = sendKeyUnless(LockState.LOCKED)

    private suspend fun sendKeyUnless(reached: LockState) {
        if (state.first() == reached) return
        val found = device.first()
        if (found == null || !keySessionService.sendKey(this, found)) {
            warn("Lock $uid took no key")
        }
    }

    /**
     * The byte at [AxaLockRingLockState.BYTE_INDEX]: 1 closed (strong), 2 closed (weak), 3 open
     * (unsecured), 4 open (secured), 5 error; anything else, or no byte, is unknown.
     */
    private fun ByteArray.ringLockState(): AxaLockRingLockState = when (getOrNull(AxaLockRingLockState.BYTE_INDEX)?.toInt()) {
        1 -> AxaLockRingLockState.Closed.Strong
        2 -> AxaLockRingLockState.Closed.Weak
        3 -> AxaLockRingLockState.Open.Unsecured
        4 -> AxaLockRingLockState.Open.Secured
        5 -> AxaLockRingLockState.Error
        else -> AxaLockRingLockState.Unknown
    }

    private val AxaLockRingLockState.lockState: LockState?
        get() = when (this) {
            is AxaLockRingLockState.Closed -> LockState.LOCKED
            is AxaLockRingLockState.Open -> LockState.UNLOCKED
            else -> null
        }
}
