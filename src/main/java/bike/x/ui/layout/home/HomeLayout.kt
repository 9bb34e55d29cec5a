/*
 * Builds the home screen as layers in a Box: a full-size map with a top banner, one bottom panel
 * chosen by the home view model, and then at most one full overlay chosen from the view model's
 * visibility flags. Each flag is collected as Compose state, so any emission recomposes the screen
 * and can switch which layer shows. The map view model is created through Koin with the home
 * navigator and supplies the callbacks that the banners use to drive the map. Overlays that need a
 * payload also collect a nullable flow and draw nothing while it is null.
 */
package bike.x.ui.layout.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.resources.LayoutConstants
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.ui.layout.authentication.SignInRequestLayout
import bike.x.ui.layout.chargeBike.ChargeBikeLayout
import bike.x.ui.layout.damageReport.DamageReportLayout
import bike.x.ui.layout.home.bottomBanner.BottomBannerLayout
import bike.x.ui.layout.home.map.MapLayout
import bike.x.ui.layout.home.topBanner.TopBannerLayout
import bike.x.ui.layout.locker.EndJourneyInLockerLayout
import bike.x.ui.layout.locker.StartJourneyFromLockerLayout
import bike.x.ui.layout.payment.PendingPaymentLayout
import bike.x.ui.layout.payment.SetupPaymentLayout
import bike.x.ui.layout.servicesAndPermissions.DisabledServicesLayout
import bike.x.ui.layout.servicesAndPermissions.RequestPermissionsLayout
import bike.x.ui.layout.termsAndConditions.TermsAndConditionsLayout

import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun HomeLayout(viewModel: HomeViewModel) {
    // All flags are collected on every composition, but a payload flow is collected only inside
    // the branch that needs it.
    val disabledServicesVisible by viewModel.showDisabledServicesView.stateFlow.collectAsState()
    val permissionsRequestVisible by viewModel.showPermissionsRequestView.stateFlow.collectAsState()
    val welcomeScreenVisible by viewModel.showWelcomeScreenView.stateFlow.collectAsState()
    val termsVisible by viewModel.showTermsAndConditionsRequest.stateFlow.collectAsState()
    val pendingPaymentVisible by viewModel.showPendingPaymentView.stateFlow.collectAsState()
    val setUpPaymentVisible by viewModel.showSetUpPaymentView.stateFlow.collectAsState()
    val selectBikeFromLockerVisible by viewModel.showSelectBikeFromLockerView.stateFlow.collectAsState()
    val dropBikeInLockerVisible by viewModel.showDropBikeInLockerView.stateFlow.collectAsState()
    val planId by viewModel.setupPaymentPlanId.stateFlow.collectAsState()
    val setupPaymentResetValue by viewModel.setupPaymentIsReset.stateFlow.collectAsState()

    // HomeLayoutImpl is emitted first, so any overlay from the when below is drawn on top of the
    // map.
    Box {
        HomeLayoutImpl(viewModel)
        // The first true flag wins, in this order: permissions, disabled services, welcome, terms,
        // setup payment, pending payment, pick-up locker, drop-off locker. For example, if both
        // termsVisible and setUpPaymentVisible are true, only the terms layout appears. If no flag
        // is true, only the map layer shows.
        when {
            permissionsRequestVisible -> {
                // The permissions value is not passed on; it only gates the layout, so a null
                // value shows no overlay even though the flag is set.
                val permissionsRequest by viewModel.requestPermissionsState.stateFlow.collectAsState()
                permissionsRequest?.let {
                    RequestPermissionsLayout(viewModel.navigator)
                }
            }
            disabledServicesVisible -> {
                DisabledServicesLayout()
            }
            welcomeScreenVisible -> {
                SignInRequestLayout(viewModel.navigator)
            }
            termsVisible -> {
                TermsAndConditionsLayout()
            }
            setUpPaymentVisible -> {
                // A null plan id shows nothing, even though the flag is set, because the later
                // branches are not tried.
                planId?.let {
                    SetupPaymentLayout(
                        viewModel.navigator,
                        it,
                        setupPaymentResetValue
                    )
                }
            }
            pendingPaymentVisible -> {
                PendingPaymentLayout()
            }
            selectBikeFromLockerVisible -> {
                val pickUpLocker by viewModel.pickUpLockerState.stateFlow.collectAsState()
                pickUpLocker?.let {
                    StartJourneyFromLockerLayout(
                        parkingSpotId = it,
                        navigator = viewModel.navigator,
                    )
                }
            }
            dropBikeInLockerVisible -> {
                val dropOffLocker by viewModel.dropOffLockerState.stateFlow.collectAsState()
                dropOffLocker?.let {
                    // The drop-off state carries the journey, parking spot and bike ids, which are
                    // passed on as separate arguments.
                    EndJourneyInLockerLayout(
                        journeyId = it.journeyId,
                        parkingSpotId = it.parkingSpotId,
                        bikeId = it.bikeId,
                        navigator = viewModel.navigator,
                    )
                }
            }
        }
    }
}

@Composable
fun HomeLayoutImpl(homeViewModel: HomeViewModel) {
    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxSize()) {
        // The home navigator is passed as a Koin parameter, so map screens navigate through the
        // same navigator as the home overlays.
        val mapViewModel = koinViewModel<MapViewModel> { parametersOf(homeViewModel.navigator) }
        ViewModelComposable(viewModel = mapViewModel) {
            MapLayout(this)
            // TopBannerLayout is drawn after the map so it sits over it, and its parking-spot
            // selection events are forwarded to the map view model.
            TopBannerLayout(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(
                        start = LayoutConstants.paddingMedium.dp,
                        top = LayoutConstants.paddingLarge.dp,
                        end = LayoutConstants.paddingMedium.dp,
                    ),
                viewModel = homeViewModel,
                onParkingSpotSelected = mapViewModel::onParkingSpotSelected,
                onParkingSpotDeselected = mapViewModel::onParkingSpotDeselected,
            )
        }

        val damageReportShown by homeViewModel.isDamageReportVisible.stateFlow.collectAsState()
        val chargeBikeShown by homeViewModel.isChargeBikeVisible.stateFlow.collectAsState()

        // Charge bike takes priority over the damage report. The bottom banner shows only when
        // neither flag is set. A set flag with a null state hides the bottom banner and shows
        // nothing in its place.
        when {
            chargeBikeShown -> {
                val chargeBike by homeViewModel.chargeBikeState.stateFlow.collectAsState()
                chargeBike?.let {
                    ChargeBikeLayout(
                        journeyInfo = it.journeyInfo,
                        parkingSpotId = it.parkingSpotId,
                    )
                }
            }
            damageReportShown -> {
                val damageReport by homeViewModel.reportDamageState.stateFlow.collectAsState()
                damageReport?.let {
                    // Here this is the outer Box scope, so DamageReportLayout can align itself
                    // within the full-size box.
                    DamageReportLayout(this, it)
                }
            }
            else -> {
                // The bottom banner's zoom callback lets it centre the map on the bike through the
                // map view model.
                BottomBannerLayout(
                    viewModel = homeViewModel,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    adjustMapZoomCenterOnBike = mapViewModel::adjustMapZoomAndCenterOnBike,
                )
            }
        }
    }
}
