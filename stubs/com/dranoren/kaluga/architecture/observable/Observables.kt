// Stand-in for the kaluga library (com.dranoren.kaluga): observables that turn a Flow into a
// StateFlow a screen can read at once, collected in a given coroutine scope.
package com.dranoren.kaluga.architecture.observable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Holds [initialValue] until the source flow emits, then its latest value. The source is collected
 * from construction on, until [coroutineScope] ends.
 */
class FlowInitializedObservable<T>(source: Flow<T>, initialValue: T, coroutineScope: CoroutineScope) {

    val stateFlow: StateFlow<T> = source.stateIn(coroutineScope, SharingStarted.Eagerly, initialValue)

    val current: T get() = stateFlow.value

    /**
     * The current value and each later change.
     */
    val flow: Flow<T> get() = stateFlow
}

/**
 * Holds null until the source flow emits, then its latest value.
 */
class FlowUninitializedObservable<T>(source: Flow<T>, coroutineScope: CoroutineScope) {

    val stateFlow: StateFlow<T?> = source.stateIn(coroutineScope, SharingStarted.Eagerly, null)
}

fun <T> Flow<T>.toInitializedObservable(initialValue: T, coroutineScope: CoroutineScope): FlowInitializedObservable<T> =
    FlowInitializedObservable(this, initialValue, coroutineScope)

fun <T> Flow<T>.toUninitializedObservable(coroutineScope: CoroutineScope): FlowUninitializedObservable<T> =
    FlowUninitializedObservable(this, coroutineScope)
