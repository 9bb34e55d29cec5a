// Stand-in for the kaluga library (com.dranoren.kaluga): shows an alert as an Android AlertDialog on
// the activity in front and reports the button pressed.
package com.dranoren.kaluga.alerts

import android.app.AlertDialog
import android.content.DialogInterface

import com.dranoren.kaluga.architecture.viewmodel.PresenterBuilder
import com.dranoren.kaluga.base.AndroidHost
import com.dranoren.kaluga.logging.warn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

abstract class BaseAlertPresenter(protected val alert: Alert, private val coroutineScope: CoroutineScope) {

    abstract class Builder : PresenterBuilder {
        abstract fun create(alert: Alert, coroutineScope: CoroutineScope): BaseAlertPresenter
    }

    /**
     * Shows the alert and suspends until it is closed.
     *
     * @return the action pressed, or null when the alert was dismissed without one or could not be
     * shown.
     */
    abstract suspend fun show(animated: Boolean = true): Alert.Action?

    /**
     * Shows the alert without waiting; [completion] receives what [show] returns.
     */
    fun showAsync(completion: (Alert.Action?) -> Unit = {}): Job =
        coroutineScope.launch { completion(show()) }
}

class AlertPresenter(alert: Alert, coroutineScope: CoroutineScope) : BaseAlertPresenter(alert, coroutineScope) {

    class Builder : BaseAlertPresenter.Builder() {
        override fun create(alert: Alert, coroutineScope: CoroutineScope): BaseAlertPresenter =
            AlertPresenter(alert, coroutineScope)
    }

    override suspend fun show(animated: Boolean): Alert.Action? {
        val activity = AndroidHost.currentActivity
        if (activity == null || activity.isFinishing) {
            warn("No activity to show the alert '${alert.title}' on")
            return null
        }
        return suspendCancellableCoroutine { continuation ->
            var pressed: Alert.Action? = null
            val builder = AlertDialog.Builder(activity)
                .setTitle(alert.title)
                .setMessage(alert.message)
                .setOnDismissListener { if (continuation.isActive) continuation.resume(pressed) }
            alert.actions.forEach { action ->
                val onClick = DialogInterface.OnClickListener { _, _ -> pressed = action }
                when (action.style) {
                    Alert.Action.Style.POSITIVE -> builder.setPositiveButton(action.title, onClick)
                    Alert.Action.Style.NEGATIVE -> builder.setNegativeButton(action.title, onClick)
                }
            }
            val dialog = builder.create()
            if (!animated) dialog.window?.setWindowAnimations(0)
            dialog.show()
            continuation.invokeOnCancellation { dialog.dismiss() }
        }
    }
}

/**
 * Describes an alert with [initialize] and makes a presenter for it that runs in [coroutineScope].
 */
fun BaseAlertPresenter.Builder.buildAlert(
    coroutineScope: CoroutineScope,
    initialize: Alert.Builder.() -> Unit,
): BaseAlertPresenter = create(Alert.Builder().apply(initialize).build(), coroutineScope)
