package bike.x.ui.common.util

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/**
 * Clickable without the ripple that a click shows.
 */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
