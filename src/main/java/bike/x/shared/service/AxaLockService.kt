package bike.x.shared.service

import bike.x.shared.models.data.Lock

import java.util.UUID

/**
 * Keeps the AXA lock of the running locker pick-up or drop-off, and names the Bluetooth
 * characteristics that the AXA locks are driven through.
 */
class AxaLockService {

    private var lockerLock: Lock? = null

    /**
     * Makes [lock] the lock of the running locker flow.
     */
    fun setLockerLock(lock: Lock) {
        lockerLock = lock
    }

    /**
     * Disconnects from the lock of the locker flow once the flow is over, and forgets it.
     */
    suspend fun clearLockerLock() {
        lockerLock?.disconnect()
        lockerLock = null
    }

    companion object {
        /**
         * Notifies the lock's state: the ring lock state at [bike.x.shared.models.lock.AxaLockRingLockState.BYTE_INDEX],
         * the button state at [bike.x.shared.models.lock.AxaLockButtonState.BYTE_INDEX].
         */
        val STATUS_CHARACTERISTIC: UUID = UUID.fromString("5ce51b5f-06a5-4ccb-aa24-8a2bdbd75f20")

        /**
         * Takes the chunks of an eKey, one write each, in order.
         */
        val EKEY_CHARACTERISTIC: UUID = UUID.fromString("9d91671b-a92d-4c40-9167-4078ebc0ada3")

        /**
         * Takes a pass key after the eKey chunks; a valid one opens the lock when closed and closes it
         * when open.
         */
        val PASSKEY_CHARACTERISTIC: UUID = UUID.fromString("daed4a41-ffab-4e29-9914-d5810a26e48f")
    }
}
