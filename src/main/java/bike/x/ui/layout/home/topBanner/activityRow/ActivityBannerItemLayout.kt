/*
 * Provides two row layouts for the activity banner: one for a loaded journey and one shown while a
 * journey is loading. The loaded row collects the view model's subtitle flow, so the subtitle
 * updates in place. The title is a plain property that is read on each recomposition. Both rows
 * use the same padding and icon size, so they line up.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemLoadingViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.XBHeadingText
import bike.x.ui.common.view.XBText

import com.dranoren.kaluga.resources.compose.Composable

/**
 * A journey's row: its bike and the parking spot it started at.
 */
@Composable
fun ActivityBannerItemLayout(viewModel: ActivityBannerJourneyItemViewModel) {
    val subtitle by viewModel.subtitle.stateFlow.collectAsState()

    Row(
        modifier = Modifier.padding(LayoutConstants.paddingMedium.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative, hence no content description.
        Images.bike.Composable(
            modifier = Modifier.size(LayoutConstants.iconSizeMedium.dp),
            contentDescription = null,
        )
        Column(modifier = Modifier.padding(start = LayoutConstants.paddingMedium.dp)) {
            XBHeadingText(text = viewModel.title)
            XBText(text = subtitle, style = TextStyles.textOnBackground3Small)
        }
    }
}

/**
 * The row of a journey that is still being read.
 */
@Composable
fun ActivityBannerItemLoadingLayout(viewModel: ActivityBannerJourneyItemLoadingViewModel) {
    Row(
        modifier = Modifier.padding(LayoutConstants.paddingMedium.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tinted with the theme's primary colour, read from LocalAppColors during composition.
        CircularProgressIndicator(
            modifier = Modifier.size(LayoutConstants.iconSizeMedium.dp),
            color = LocalAppColors.current.primaryColor.composeThemedColor(),
        )
        XBText(
            text = Strings.buttonLoading,
            modifier = Modifier.padding(start = LayoutConstants.paddingMedium.dp),
        )
    }
}
