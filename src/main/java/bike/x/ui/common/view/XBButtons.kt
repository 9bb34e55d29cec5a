/*
 * Themed button composables built on Material Button and TextButton. XBTextButton and
 * XBIconTextButton share the large corner radius and pass their labels through ButtonText.
 * ButtonText leaves the text colour unspecified, so the Material button's own content colour
 * applies, including its disabled look. Colours come from LocalAppColors as Int values and are
 * converted with composeThemedColor.
 */
package bike.x.ui.common.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.util.toComposeTextStyle

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.compose.Composable
import com.dranoren.kaluga.resources.tinted

/**
 * A text that acts as a link.
 */
@Composable
fun XBLinkButton(
    onClick: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
) {
    // TextButton supplies the touch target and ripple; the link text style supplies the look.
    TextButton(onClick = onClick, modifier = modifier) {
        Text(text = text, style = TextStyles.link.toComposeTextStyle())
    }
}

/**
 * A button in the primary colour. The [contentDescription], when given, is what accessibility
 * services read besides the text.
 */
@Composable
fun XBTextButton(
    modifier: Modifier = Modifier,
    text: String,
    contentDescription: String? = null,
    enabled: Boolean = true,
    onClickAction: () -> Unit,
) {
    // Read once and reused for the border, background and content colours.
    val colors = LocalAppColors.current
    // With a description, a semantics modifier is appended to the caller's modifier. Without one,
    // the caller's modifier is passed unchanged and the button text alone labels it.
    Button(
        onClick = onClickAction,
        modifier = contentDescription?.let { description ->
            modifier.semantics { this.contentDescription = description }
        } ?: modifier,
        enabled = enabled,
        shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
        // The border keeps the button visible on a primary-coloured screen.
        border = BorderStroke(1.dp, colors.onPrimaryColor.composeThemedColor()),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = colors.primaryColor.composeThemedColor(),
            contentColor = colors.onPrimaryColor.composeThemedColor(),
        ),
    ) {
        ButtonText(text)
    }
}

/**
 * A button with an icon before its text. [iconTint], when given, tints the icon.
 */
@Composable
fun XBIconTextButton(
    modifier: Modifier = Modifier,
    text: String,
    enabled: Boolean = true,
    color: Int = LocalAppColors.current.onPrimaryColor,
    icon: KalugaImage,
    iconSize: Int,
    iconTint: Int? = null,
    backgroundColor: Int = LocalAppColors.current.primaryColor,
    iconPadding: Dp = LayoutConstants.paddingSmall.dp,
    onClickAction: () -> Unit,
) {
    // Unlike XBTextButton, this button has no border, and its colours are Int theme values the
    // caller can override. The icon is tinted only when iconTint is non-null; otherwise the image
    // keeps its own colours.
    Button(
        onClick = onClickAction,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(LayoutConstants.cornerRadiusLarge.dp),
        colors = ButtonDefaults.buttonColors(
            backgroundColor = backgroundColor.composeThemedColor(),
            contentColor = color.composeThemedColor(),
        ),
    ) {
        (iconTint?.let { icon.tinted(it) } ?: icon).Composable(
            modifier = Modifier.size(iconSize.dp),
            contentDescription = null,
        )
        // iconPadding sets the gap between the icon and the label.
        Spacer(Modifier.width(iconPadding))
        ButtonText(text)
    }
}

/**
 * The button's text takes the button's content colour, which dims while it is disabled.
 */
@Composable
private fun ButtonText(text: String) {
    // Color.Unspecified makes Text fall back to the content colour that Button provides from its
    // colors, so the label follows the enabled state. Only the size, weight and alignment come
    // from textOnPrimary.
    Text(text = text, style = TextStyles.textOnPrimary.toComposeTextStyle().copy(color = Color.Unspecified))
}
