/*
 * Models a chain lock as unknown, not inserted, inserted or error, each a singleton KalugaState.
 */
package bike.x.shared.models.lock

import com.dranoren.kaluga.base.state.KalugaState

sealed class AxaLockChainLockState: KalugaState {
    companion object {
        const val BYTE_INDEX = 0
    }

    object Unknown : AxaLockChainLockState()
    object NotInserted : AxaLockChainLockState()
    /**
     * Being sealed, Inserted lets a when match both inserted states at once, or each alone.
     */
    sealed class Inserted: AxaLockChainLockState() {
        object Unlocked : Inserted()
        object Locked: Inserted()
    }
    object Error : AxaLockChainLockState()
}
