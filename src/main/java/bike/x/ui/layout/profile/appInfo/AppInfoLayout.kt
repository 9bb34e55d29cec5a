/*
 * Shows an app-info screen for one AppInfoType, using a view model that Koin builds from the
 * navigator and that type. The view model supplies a title and items, and each item becomes a
 * tappable row with a heading and a markdown body. Taps go from the row back to the view model's
 * onClick, and the layout keeps no state of its own.
 */
package bike.x.ui.layout.profile.appInfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.profile.appInfo.AppInfoItem
import bike.x.shared.viewModels.profile.appInfo.AppInfoType
import bike.x.shared.viewModels.profile.appInfo.AppInfoViewModel
import bike.x.ui.common.util.clickableNoRipple
import bike.x.ui.common.view.XBHeadingText

import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable

import dev.jeziellago.compose.markdowntext.MarkdownText

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun AppInfoLayout(
    navigator: ProfileRoutingNavigator,
    appInfoType: AppInfoType,
) {
    // One view model per info type, keyed by the type's name
    val appInfoViewModel =
        koinViewModel<AppInfoViewModel>(
            key = appInfoType.toString(),
            parameters = {
                parametersOf(
                    navigator,
                    appInfoType,
                )
            },
        )
    // Inside this block, title, items and onClick are read from the view model.
    ViewModelComposable(viewModel = appInfoViewModel) {
        XBNavigatedLayout(title = title) {
            Column(verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingLarge.dp)) {
                // Every item is composed at once, in list order, because this Column is not lazy.
                items.forEach { appInfoItem ->
                    AppInfoRow(appInfoItem) { appInfoItem -> onClick(appInfoItem) }
                }
            }
        }
    }
}

@Composable
fun AppInfoRow(
    appInfoItem: AppInfoItem,
    onCollapse: (AppInfoItem) -> Unit
) {
    // clickableNoRipple comes before padding, so the padded margin is part of the tap target;
    // swapping them would shrink it to the content.
    Column(
        modifier = Modifier
            .clickableNoRipple { onCollapse(appInfoItem) }
            .padding(
                horizontal = LayoutConstants.paddingLarge.dp,
                vertical = LayoutConstants.paddingMedium.dp
            ),
        verticalArrangement = Arrangement.spacedBy(LayoutConstants.paddingSmall.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        XBHeadingText(text = appInfoItem.title)
        // The body is parsed as markdown, so markup in it shows as formatting rather than literal
        // text.
        MarkdownText(markdown = appInfoItem.body)
    }
}
