/*
 * Models a lock button as one of four singleton KalugaState objects, with a constant BYTE_INDEX of
 * 1.
 */
package bike.x.shared.models.lock

import com.dranoren.kaluga.base.state.KalugaState

sealed class AxaLockButtonState: KalugaState {
    companion object {
        const val BYTE_INDEX = 1
    }

    object Unknown : AxaLockButtonState()
    object Released : AxaLockButtonState()
    object Pressed : AxaLockButtonState()
    object Error : AxaLockButtonState()
}
