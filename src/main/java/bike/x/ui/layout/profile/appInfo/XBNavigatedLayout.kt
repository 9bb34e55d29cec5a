package bike.x.ui.layout.profile.appInfo

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.TopBar

/**
 * A screen with a top bar that shows [title] and goes back as the system back does, over its
 * scrolling [content].
 */
@Composable
fun XBNavigatedLayout(title: String, content: @Composable () -> Unit) {
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(
            title = title,
            onBackPressed = { backDispatcher?.onBackPressed() },
            navigationType = AuthNavigationType.Back,
        )
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            content()
        }
    }
}
