/*
 * Walks a lock key through its data: first each eKey chunk by index, then each pass key, counting
 * retries per index. Each step builds a new immutable state through a suspend lambda (next, retry
 * or done). loadNextKey and loadKey take the first key from a Flow, and give NoKeysAvailable when
 * the Flow is empty.
 */
package bike.x.shared.models.lock

import bike.x.shared.models.data.LockKey

import com.dranoren.kaluga.base.state.KalugaState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

sealed class AxaLockKeyState: KalugaState {
    sealed class ValidKey(open val key: LockKey) : AxaLockKeyState() {
        data class EKeyChunkAvailable(override val key: LockKey, internal val chunkIndex: Int = 0, internal val retries: Int = 0): ValidKey(key) {
            /**
             * next moves to the next index and resets retries to 0, while retry keeps the index
             * and adds 1.
             */
            val next: suspend () -> EKeyChunkAvailable = { EKeyChunkAvailable(key, chunkIndex + 1, 0) }
            val done: suspend () -> PassKeyAvailable = { PassKeyAvailable(key, 0, 0) }
            val retry: suspend () -> EKeyChunkAvailable = { EKeyChunkAvailable(key, chunkIndex, retries + 1) }
            /**
             * An index past the end, such as 3 in a three-chunk list, throws; the catch turns that
             * into null, so null means no chunk is left.
             */
            val chunk: String? = try { key.eKeyChunkList[chunkIndex] } catch (e: Exception) { null }
        }

        data class PassKeyAvailable(override val key: LockKey, internal val passKeyIndex: Int = 0, internal val retries: Int = 0): ValidKey(key) {
            val next: suspend () -> PassKeyAvailable = { PassKeyAvailable(key, passKeyIndex + 1, 0) }
            val retry: suspend () -> PassKeyAvailable = { PassKeyAvailable(key, passKeyIndex, retries + 1) }
            val passKey: String? = try { key.passKeyList[passKeyIndex] } catch (e: Exception) { null }
        }
    }

    object NoKeysAvailable : AxaLockKeyState()

    fun loadNextKey(activeKey: Flow<LockKey>): suspend () -> AxaLockKeyState = {
        activeKey.firstOrNull()?.let { ValidKey.EKeyChunkAvailable(it) } ?: NoKeysAvailable
    }

    fun loadKey(key: Flow<LockKey>, passKeyIndex: Int): suspend () -> AxaLockKeyState = {
        key.firstOrNull()?.let { ValidKey.PassKeyAvailable(it, passKeyIndex) } ?: NoKeysAvailable
    }
}
