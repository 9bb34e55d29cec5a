package bike.x.shared.di

import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.locker.EndJourneyInLockerViewModel
import bike.x.shared.viewModels.locker.StartJourneyFromLockerViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotBookingViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotHybridViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotSubscriptionViewModel
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import bike.x.shared.viewModels.profile.appInfo.AppInfoType
import bike.x.shared.viewModels.profile.appInfo.AppInfoViewModel
import bike.x.shared.viewModels.subscriptions.SubscriptionsRowViewModel
import bike.x.shared.viewModels.subscriptions.SubscriptionsViewModel
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.hud.BaseHUD
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/**
 * Declares every view model that a layout asks for, reading the parameters in the order in
 * which that layout passes them.
 */
val viewModelModule = module {
    viewModel { (alertBuilder: BaseAlertPresenter.Builder) -> HomeViewModel(alertBuilder) }
    viewModel { (navigator: HomeRoutingNavigator) -> MapViewModel(navigator) }
    viewModel { p ->
        EndJourneyInLockerViewModel(p[0], p[1], p[2], p[3], p[4], p[5])
    }
    viewModel { (parkingSpotId: String, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder, navigator: HomeRoutingNavigator) ->
        StartJourneyFromLockerViewModel(parkingSpotId, alertBuilder, hudBuilder, navigator)
    }
    viewModel { (subPlanId: String, resetPayment: Boolean, navigator: HomeRoutingNavigator, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder) ->
        SetupPaymentViewModel(subPlanId, resetPayment, navigator, alertBuilder, hudBuilder)
    }
    viewModel { (parkingSpotId: String, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder, navigator: ParkingSpotRoutingNavigator) ->
        ParkingSpotBookingViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder)
    }
    viewModel { (parkingSpotId: String, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder, navigator: ParkingSpotRoutingNavigator) ->
        ParkingSpotHybridViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder)
    }
    viewModel { (parkingSpotId: String, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder, navigator: ParkingSpotRoutingNavigator) ->
        ParkingSpotSubscriptionViewModel(parkingSpotId, navigator, alertBuilder, hudBuilder)
    }
    viewModel { (navigator: ProfileRoutingNavigator, appInfoType: AppInfoType) -> AppInfoViewModel(navigator, appInfoType) }
    viewModel { (navigator: ProfileRoutingNavigator) -> SubscriptionsViewModel(navigator) }
    viewModel { p ->
        SubscriptionsRowViewModel(p[0], p[1], p[2], p[3], p[4])
    }
}
