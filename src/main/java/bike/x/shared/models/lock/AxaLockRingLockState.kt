/*
 * Models a ring lock as unknown, error, closed (strong or weak) or open (unsecured or secured),
 * all singleton KalugaStates.
 */
package bike.x.shared.models.lock

import com.dranoren.kaluga.base.state.KalugaState

sealed class AxaLockRingLockState: KalugaState {
    companion object {
        const val BYTE_INDEX = 0
    }

    object Unknown: AxaLockRingLockState()
    sealed class Closed: AxaLockRingLockState() {
        object Strong: Closed()
        object Weak: Closed()
    }
    object Error : AxaLockRingLockState()
    sealed class Open: AxaLockRingLockState() {
        object Unsecured: Open()
        object Secured: Open()
    }
}
