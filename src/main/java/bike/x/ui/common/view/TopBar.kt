/*
 * Builds a screen header row from three parts. On the left is an icon button chosen by
 * AuthNavigationType. In the middle is a centred title that takes all remaining width. On the
 * right is either a chat button or a spacer of the same width. Both navigation types call the same
 * onBackPressed; only the icon and its accessibility label differ.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeTextStyle

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.compose.Composable

/**
 * A bar with the back or close button, the [title] in the middle and, when visible, the chat
 * button.
 */
@Composable
fun TopBar(
    title: String? = null,
    onBackPressed: () -> Unit,
    onChatPressed: () -> Unit = {},
    navigationType: AuthNavigationType,
    isChatButtonVisible: Boolean = false,
    textColor: Color = TextStyles.heading.color.composeThemedColor(),
) {
    // The fixed 56 dp height keeps the bar the same size whether or not a title is given.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = LayoutConstants.paddingSmall.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back and Close run the same callback, so the caller decides what leaving means.
        when (navigationType) {
            AuthNavigationType.Back -> TopBarButton(Images.back, Strings.back, onBackPressed)
            AuthNavigationType.Close -> TopBarButton(Images.close, Strings.close, onBackPressed)
        }
        // A null title becomes empty text, which still takes the weighted space and keeps the
        // buttons at the edges. The heading style is forced to centre alignment, then its colour
        // is replaced by textColor.
        Text(
            text = title ?: "",
            modifier = Modifier.weight(1f),
            style = TextStyles.heading.copy(textAlign = TextAlign.CENTER).toComposeTextStyle().copy(color = textColor),
        )
        // The spacer keeps the title centred when there is no chat button.
        if (isChatButtonVisible) {
            TopBarButton(Images.chat, Strings.chat, onChatPressed)
        } else {
            // 48 dp is the minimum touch size of a Material IconButton, so this spacer matches the
            // chat button's width.
            Spacer(Modifier.size(48.dp))
        }
    }
}

/**
 * Shared icon button for all three slots. The icon is drawn at the medium icon size inside the
 * larger touch target, and the description is what accessibility services announce.
 */
@Composable
private fun TopBarButton(image: KalugaImage, description: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        image.Composable(
            modifier = Modifier.size(LayoutConstants.iconSizeMedium.dp),
            contentDescription = description,
        )
    }
}
