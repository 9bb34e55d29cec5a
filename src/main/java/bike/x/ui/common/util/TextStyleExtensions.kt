/*
 * Converts the app's shared TextStyle into a Compose TextStyle, so one style definition drives
 * every Compose text.
 */
package bike.x.ui.common.util

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyle

/**
 * The size is applied as sp, so it scales with the user's font setting.
 */
fun TextStyle.toComposeTextStyle() = androidx.compose.ui.text.TextStyle(
    color = color.composeThemedColor(),
    fontSize = size.sp,
    fontWeight = if (isBold) FontWeight.Bold else FontWeight.Normal,
    textAlign = when (textAlign) {
        // The when has no else branch, so adding an alignment value stops compilation until it is
        // mapped here.
        TextAlign.START -> androidx.compose.ui.text.style.TextAlign.Start
        TextAlign.CENTER -> androidx.compose.ui.text.style.TextAlign.Center
    },
)
