/*
 * Draws one full-screen locker step from a LockerStepView on the primary colour: a top bar, an
 * optional image, centred text, then a bottom control picked by the step's subtype. Automatic
 * steps get a progress spinner, manual steps get a text button, and any other subtype gets no
 * bottom control.
 */
package bike.x.ui.layout.locker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.locker.LockerStepView
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.toComposeTextStyle
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBTextButton

import com.dranoren.kaluga.resources.compose.Composable

/**
 * The back and chat callbacks go straight to TopBar, and isChatEnabled only sets whether its chat
 * button is visible.
 */
@Composable
fun LockerStepView.View(
    onBackPressed: () -> Unit,
    onChatPressed: () -> Unit,
    isChatEnabled: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize().background(LocalAppColors.current.primaryColor.composeThemedColor()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TopBar(
            title = this@View.title,
            onBackPressed = { onBackPressed() },
            onChatPressed = { onChatPressed() },
            navigationType = AuthNavigationType.Back,
            isChatButtonVisible = isChatEnabled,
            textColor = LocalAppColors.current.onPrimaryColor.composeThemedColor()
        )
        // The image box weighs 2 and the text weighs 1, so they split the height left after the
        // top bar and bottom control. For example, 600dp left gives 400dp to the image and 200dp
        // to the text.
        Box(
            modifier = Modifier.weight(2f),
            contentAlignment = Alignment.Center
        ) {
            // With no image the box still takes its weighted share, so the text stays in the same
            // place.
            this@View.image?.let {
                it.Composable(contentDescription = null, modifier = Modifier.fillMaxSize())
            }
        }
        Text(
            text = this@View.text,
            modifier = Modifier
                .padding(horizontal = LayoutConstants.paddingHuge.dp)
                .weight(1f),
            style = TextStyles.textOnPrimary.copy(textAlign = TextAlign.CENTER).toComposeTextStyle(),
        )

        // Binding the receiver to view lets the smart cast reach subtype members such as button.
        when (val view = this@View) {
            is LockerStepView.AutomaticStepView -> CircularProgressIndicator(
                modifier = Modifier
                    .padding(bottom = LayoutConstants.paddingHuge.dp)
                    .height(50f.dp),
                color = LocalAppColors.current.onPrimaryColor.composeThemedColor()
            )

            is LockerStepView.ManualStepView -> view.button.title?.let {
                // This is reached only when the button title is non-null. A manual step with a
                // null title shows no button at all.
                XBTextButton(
                    text = it,
                    onClickAction = view.button.onClick,
                    enabled = view.button.isEnabled,
                    modifier = Modifier
                        .padding(bottom = LayoutConstants.paddingHuge.dp)
                        .height(50f.dp)
                )
            }

            else -> {}
        }
    }
}
