package bike.x.ui.common.util

import androidx.compose.runtime.Composable

/**
 * While composed, the system back goes to [onBack] instead of closing the screen.
 */
@Composable
fun BackHandler(onBack: () -> Unit) {
    androidx.activity.compose.BackHandler(onBack = onBack)
}
