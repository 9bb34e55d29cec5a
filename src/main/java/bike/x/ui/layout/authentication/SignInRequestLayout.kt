/*
 * Renders an email and password form inside an OverlayCard and sends the credentials to the
 * injected UserAuthService. The field values and an in-progress flag live in remembered state. The
 * button launches the sign-in on this composable's coroutine scope, and a failure, whether thrown
 * or a null user, raises an alert.
 */
package bike.x.ui.layout.authentication

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.service.UserAuthService
import bike.x.ui.common.util.showMessage
import bike.x.ui.common.view.OverlayCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.logging.debug

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * The welcome overlay: signing in with email and password. Once signed in, the home view model
 * moves the route on and this overlay goes.
 */
@Composable
fun SignInRequestLayout(navigator: HomeRoutingNavigator) {
    val userAuthService = koinInject<UserAuthService>()
    // One builder is kept for the composition and reused for each failure alert.
    val alertBuilder = remember { AlertPresenter.Builder() }
    // This scope is tied to the composable, so leaving the composition cancels a pending sign-in.
    val coroutineScope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Set before the request and cleared after it, this flag keeps the button disabled so a second
    // tap cannot start a parallel sign-in.
    var isSigningIn by remember { mutableStateOf(false) }

    OverlayCard {
        XBTitleText(text = Strings.signInTitle)
        XBText(text = Strings.signInMessage)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(Strings.email) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // PasswordVisualTransformation only masks the characters on screen; the state still holds
        // the plain text.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(Strings.password) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        )
        // With an empty field the button is disabled, so nothing is sent.
        XBTextButton(
            modifier = Modifier.fillMaxWidth(),
            text = Strings.signIn,
            enabled = email.isNotBlank() && password.isNotEmpty() && !isSigningIn,
            onClickAction = {
                isSigningIn = true
                coroutineScope.launch {
                    // A rejected sign-in either throws or gives no user.
                    val user = try {
                        // The email is trimmed of surrounding spaces, but the password is sent as
                        // typed. This matches the enable check, which tests the email for
                        // blankness and the password only for emptiness, so a password of spaces
                        // is accepted.
                        userAuthService.signIn(email.trim(), password)
                    } catch (e: Exception) {
                        // The exception is only logged; the user sees the generic failure alert
                        // below instead of its message.
                        debug(e)
                        null
                    }
                    // Reached on both success and failure, so the button is enabled again in
                    // either case.
                    isSigningIn = false
                    if (user == null) {
                        alertBuilder.showMessage(coroutineScope, Strings.signInFailedTitle, Strings.signInFailedMessage)
                    }
                }
            },
        )
    }
}
