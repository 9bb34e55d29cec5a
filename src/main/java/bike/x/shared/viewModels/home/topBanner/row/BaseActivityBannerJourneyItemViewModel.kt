package bike.x.shared.viewModels.home.topBanner.row

import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel

/**
 * A row of the activity banner for the journey with [journeyId].
 */
abstract class BaseActivityBannerJourneyItemViewModel(val journeyId: String) : BaseLifecycleViewModel()
