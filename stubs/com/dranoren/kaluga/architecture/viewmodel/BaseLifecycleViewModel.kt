// Stand-in for the kaluga library (com.dranoren.kaluga): the base of the view models, an androidx
// ViewModel with a coroutine scope and resume/pause calls from the screen that shows it.
package com.dranoren.kaluga.architecture.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * A builder of something a view model presents, such as alerts or a HUD.
 */
interface PresenterBuilder

/**
 * @param presenterBuilders the builders of the alerts and HUDs the view model shows; null where it
 * shows none of a kind.
 */
open class BaseLifecycleViewModel(vararg presenterBuilders: PresenterBuilder?) : ViewModel() {

    /**
     * Runs on the main thread and is cancelled when the view model is cleared.
     */
    val coroutineScope: CoroutineScope = viewModelScope

    private var resumedScope: CoroutineScope? = null

    /**
     * Called when the view model's screen is shown; [scope] is cancelled in [onPause].
     */
    open fun onResume(scope: CoroutineScope) {
        resumedScope = scope
    }

    /**
     * Called when the view model's screen is no longer shown.
     */
    open fun onPause() {
        resumedScope?.cancel()
        resumedScope = null
    }
}
