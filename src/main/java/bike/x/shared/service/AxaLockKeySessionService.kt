package bike.x.shared.service

import bike.x.shared.models.data.Lock
import bike.x.shared.models.lock.AxaLockKeyState

import com.dranoren.kaluga.bluetooth.device.Device

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Runs key sessions with AXA locks: the lock's active key goes to its device as the eKey chunks,
 * then a pass key, which opens the lock when closed and closes it when open.
 */
class AxaLockKeySessionService : KoinComponent {

    private val keysService: KeysService by inject()

    /**
     * Drives [AxaLockKeyState] over [device]: each eKey chunk in turn, then the pass keys in turn
     * until the device takes one. A write that fails is tried again up to [MAX_RETRIES] times; a
     * chunk that still fails ends the session, a pass key that still fails gives way to the next.
     *
     * @return whether the device took a pass key.
     */
    suspend fun sendKey(lock: Lock, device: Device): Boolean {
        var state = AxaLockKeyState.NoKeysAvailable.loadNextKey(keysService.activeKeys(lock.uid))()
        while (true) {
            state = when (val current = state) {
                is AxaLockKeyState.ValidKey.EKeyChunkAvailable -> when {
                    current.chunk == null -> current.done
                    device.write(AxaLockService.EKEY_CHARACTERISTIC, current.chunk.encodeToByteArray()) -> current.next
                    current.retries < MAX_RETRIES -> current.retry
                    else -> return false
                }
                is AxaLockKeyState.ValidKey.PassKeyAvailable -> when {
                    current.passKey == null -> return false
                    device.write(AxaLockService.PASSKEY_CHARACTERISTIC, current.passKey.encodeToByteArray()) -> return true
                    current.retries < MAX_RETRIES -> current.retry
                    else -> current.next
                }
                AxaLockKeyState.NoKeysAvailable -> return false
            }()
        }
    }

    private companion object {
        const val MAX_RETRIES = 2
    }
}
