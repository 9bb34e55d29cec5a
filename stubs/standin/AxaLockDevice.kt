// Stand-in for the AXA Bluetooth bike lock (a device, not rebuilt): a plain lock in range of the
// stand-in radio of the Bluetooth library (com/dranoren/kaluga/bluetooth/device/Radio.kt). It keeps its
// ring lock state, notifies it, takes eKey chunks and then a pass key written by the app, and on a
// sequence that matches the key material it was registered with opens when closed and closes when open.
//
// Registry, for the start command and tests, once per seeded lock (lock-1..3):
//     AxaLockDevice.register(identifier, eKeyChunks, passKeys)            // a closed lock; open = true for an open one
// with identifier = the lock document's `macAddress` (locks/{lockId}) and eKeyChunks / passKeys = the
// `eKeyChunkList` / `passKeyList` of its active key document (locks/{lockId}/keys/{keyId}).
// AxaLockDevice[identifier] gives the registered lock (isOpen), AxaLockDevice.clear() takes all out of range.
package standin

import bike.x.shared.models.lock.AxaLockRingLockState
import bike.x.shared.service.AxaLockService

import com.dranoren.kaluga.bluetooth.device.Peripheral
import com.dranoren.kaluga.bluetooth.device.Radio

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

import java.util.UUID

class AxaLockDevice private constructor(
    override val identifier: String,
    private val eKeyChunks: List<String>,
    private val passKeys: List<String>,
    open: Boolean,
) : Peripheral {

    /**
     * The ring lock state byte as the app reads it (bike.x.shared.models.data.Lock): 1 closed, 3 open.
     */
    private val ringLockState = MutableStateFlow(if (open) OPEN else CLOSED)

    /**
     * The eKey chunks written since the last connection, pass key or opening and closing.
     */
    private val chunks = mutableListOf<String>()

    private var passKeyWritten = false

    val isOpen: Boolean get() = ringLockState.value == OPEN

    override fun onConnectionChanged(connected: Boolean) {
        chunks.clear()
        passKeyWritten = false
    }

    override suspend fun onWrite(characteristic: UUID, value: ByteArray): Boolean = when (characteristic) {
        AxaLockService.EKEY_CHARACTERISTIC -> {
            // A chunk after a pass key starts a new eKey.
            if (passKeyWritten) chunks.clear()
            passKeyWritten = false
            chunks += value.decodeToString()
            true
        }
        AxaLockService.PASSKEY_CHARACTERISTIC -> {
            passKeyWritten = true
            if (chunks == eKeyChunks && value.decodeToString() in passKeys) {
                delay(MOTOR_MILLIS)
                ringLockState.value = if (isOpen) CLOSED else OPEN
                chunks.clear()
                true
            } else {
                false
            }
        }
        else -> false
    }

    override fun values(characteristic: UUID): Flow<ByteArray> =
        if (characteristic == AxaLockService.STATUS_CHARACTERISTIC) {
            ringLockState.map { state -> ByteArray(STATUS_SIZE).also { it[AxaLockRingLockState.BYTE_INDEX] = state } }
        } else {
            emptyFlow()
        }

    companion object {
        private const val CLOSED: Byte = 1
        private const val OPEN: Byte = 3
        private const val STATUS_SIZE = 2
        private const val MOTOR_MILLIS = 1000L

        private val registered = mutableMapOf<String, AxaLockDevice>()

        /**
         * Puts a lock that takes [eKeyChunks] and then any of [passKeys] in range, in place of one with
         * the same identifier.
         */
        fun register(identifier: String, eKeyChunks: List<String>, passKeys: List<String>, open: Boolean = false): AxaLockDevice =
            AxaLockDevice(identifier, eKeyChunks, passKeys, open).also {
                registered[identifier] = it
                Radio.add(it)
            }

        operator fun get(identifier: String): AxaLockDevice? = registered[identifier]

        fun clear() {
            registered.keys.forEach { Radio.remove(it) }
            registered.clear()
        }
    }
}
