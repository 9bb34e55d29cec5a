package bike.x.ui.common.util

import bike.x.shared.models.Strings

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert

import kotlinx.coroutines.CoroutineScope

/**
 * Shows an alert with [title], [message] and an OK button, without waiting for it to close.
 */
fun BaseAlertPresenter.Builder.showMessage(coroutineScope: CoroutineScope, title: String, message: String) {
    buildAlert(coroutineScope) {
        setTitle(title)
        setMessage(message)
        addActions(Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE))
    }.showAsync()
}
