package bike.x.shared.viewModels.home.topBanner.row

/**
 * The row of a journey whose bike is not read yet.
 */
class ActivityBannerJourneyItemLoadingViewModel(journeyId: String) : BaseActivityBannerJourneyItemViewModel(journeyId)
