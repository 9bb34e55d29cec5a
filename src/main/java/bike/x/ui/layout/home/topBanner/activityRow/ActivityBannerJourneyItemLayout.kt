/*
 * Shows one activity banner journey item by picking a layout from the view model's concrete type:
 * a loaded item gets the full item layout, and a loading one gets its placeholder.
 */
package bike.x.ui.layout.home.topBanner.activityRow

import androidx.compose.runtime.Composable

import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemLoadingViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import bike.x.shared.viewModels.home.topBanner.row.BaseActivityBannerJourneyItemViewModel

import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable

@Composable
fun ActivityBannerJourneyItemLayout(activityBannerViewModel: BaseActivityBannerJourneyItemViewModel) {
    ViewModelComposable(activityBannerViewModel) {
        // This `when` is a statement with no else branch, so a subtype that matches neither case
        // draws nothing.
        when (this) {
            is ActivityBannerJourneyItemViewModel -> ActivityBannerItemLayout(this)
            is ActivityBannerJourneyItemLoadingViewModel -> ActivityBannerItemLoadingLayout(this)
        }
    }
}
