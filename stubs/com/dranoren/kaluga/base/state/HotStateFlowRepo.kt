// Stand-in for the kaluga library (com.dranoren.kaluga): a state machine repo that holds one state at
// a time and changes it through serialised transitions.
package com.dranoren.kaluga.base.state

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.coroutines.CoroutineContext

/**
 * Holds a state of type [T] from construction on ("hot"), and is a [Flow] of it that emits the
 * current state first and then each change. Its coroutines run on the main thread and live as long
 * as the repo.
 *
 * @param initialState builds the first state; it receives this repo.
 */
abstract class HotStateFlowRepo<T : KalugaState>(
    initialState: (HotStateFlowRepo<T>) -> T,
) : CoroutineScope, Flow<T> {

    override val coroutineContext: CoroutineContext = Dispatchers.Main.immediate + SupervisorJob()

    private val state = MutableStateFlow(initialState(this))

    private val transitionLock = Mutex()

    val stateFlow: StateFlow<T> = state.asStateFlow()

    override suspend fun collect(collector: FlowCollector<T>) {
        stateFlow.collect(collector)
    }

    /**
     * Hands the current state to [action] and makes the transition it returns the new state. One
     * transition runs at a time: a second call waits until the first has set its state, and then
     * receives that state.
     *
     * @return the new state.
     */
    suspend fun takeAndChangeState(action: suspend (T) -> suspend () -> T): T =
        transitionLock.withLock {
            val transition = action(state.value)
            transition().also { state.value = it }
        }

    /**
     * [takeAndChangeState] in a coroutine of this repo.
     */
    fun launchTakeAndChangeState(action: suspend (T) -> suspend () -> T): Job =
        launch { takeAndChangeState(action) }

    /**
     * The transition that keeps this state.
     */
    fun <S : T> S.remain(): suspend () -> S = { this }
}
