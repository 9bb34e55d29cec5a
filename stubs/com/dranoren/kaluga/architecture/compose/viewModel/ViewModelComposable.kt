// Stand-in for the kaluga library (com.dranoren.kaluga): shows a view model's content in Compose and
// tells the view model when it is shown and when no longer.
package com.dranoren.kaluga.architecture.compose.viewModel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job

/**
 * Draws [content] with [viewModel] as receiver. While this is composed, the view model is resumed
 * with a scope that is a child of its own; when it leaves the composition, it is paused.
 */
@Composable
fun <VM : BaseLifecycleViewModel> ViewModelComposable(viewModel: VM, content: @Composable VM.() -> Unit) {
    DisposableEffect(viewModel) {
        val parent = viewModel.coroutineScope.coroutineContext
        viewModel.onResume(CoroutineScope(parent + SupervisorJob(parent.job)))
        onDispose { viewModel.onPause() }
    }
    viewModel.content()
}
