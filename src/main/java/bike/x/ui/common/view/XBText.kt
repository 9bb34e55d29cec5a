/*
 * Text composables that render a shared TextStyle through toComposeTextStyle. XBTitleText and
 * XBHeadingText are XBText with the title and heading styles fixed.
 */
package bike.x.ui.common.view

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.ui.common.util.toComposeTextStyle

/**
 * Falls back to textOnBackground when no style is passed.
 */
@Composable
fun XBText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.textOnBackground,
) {
    Text(text = text, modifier = modifier, style = style.toComposeTextStyle())
}

@Composable
fun XBTitleText(
    text: String,
    modifier: Modifier = Modifier,
) {
    XBText(text = text, modifier = modifier, style = TextStyles.title)
}

@Composable
fun XBHeadingText(
    text: String,
    modifier: Modifier = Modifier,
) {
    XBText(text = text, modifier = modifier, style = TextStyles.heading)
}
