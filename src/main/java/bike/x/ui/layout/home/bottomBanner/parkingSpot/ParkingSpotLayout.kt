/*
 * Renders the parking spot bottom banner. ParkingSpotLayout picks a view model from the app
 * variant and the booking flag, collects its label, button and thumbnail state, and hands them to
 * a Layout extension chosen by the model's runtime type. The reservations and booking layouts
 * switch between sub-screens (create reservations, select bike) according to the model's
 * visibility flows, and otherwise fall back to ParkingSpotDetailsLayout. That shared details
 * layout stacks the header, a card holding an optional body and button, and a fixed-height footer
 * label, with ParkingSpotButton.View mapping each button variant to a text or icon button.
 */
package bike.x.ui.layout.home.bottomBanner.parkingSpot

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.AppVariantType
import bike.x.shared.models.view.ParkingSpotButton
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextAlign
import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.parkingSpot.BaseParkingSpotViewModel
import bike.x.shared.viewModels.parkingSpot.BaseParkingSpotWithReservationsViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotBookingViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotHybridViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotSubscriptionViewModel
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.RoundedCard
import bike.x.ui.common.view.XBIconTextButton
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.layout.home.bottomBanner.parkingSpot.reservations.CreateReservationsLayout
import bike.x.ui.layout.home.bottomBanner.parkingSpot.selectBike.SelectBikeLayout

import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.architecture.compose.viewModel.ViewModelComposable
import com.dranoren.kaluga.hud.HUD
import com.dranoren.kaluga.resources.KalugaImage

import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Builds the view model for one routed parking spot and feeds its collected state into the
 * type-specific Layout, so callers only supply the routing state, app variant and booking flag.
 */
@Composable
fun ParkingSpotLayout(
    parkingSpot: HomeRoutingNavigator.RoutingState.ParkingSpot,
    modifier: Modifier = Modifier,
    appVariantType: AppVariantType,
    isBooking: Boolean,
) {
    // The builders and navigator are remembered, so every recomposition passes the same instances.
    // The navigator is also part of the view-model key, so a new navigator instance would lead to
    // a new view model.
    val alertBuilder = remember { AlertPresenter.Builder() }
    val hudBuilder = remember { HUD.Builder() }
    val navigator = remember { ParkingSpotRoutingNavigator(parkingSpot.initialState) }
    // HYBRID and REGULAR share one branch in which isBooking chooses the booking or hybrid model,
    // while SUBSCRIPTION ignores isBooking. Because this when is an expression without else,
    // adding another app variant will not compile until it is handled here.
    val model: BaseParkingSpotViewModel = when (appVariantType) {
        AppVariantType.HYBRID, AppVariantType.REGULAR -> {
            // Both branches key on the spot id and navigator, but only this one adds the variant.
            // A different spot therefore gets its own model instance instead of reusing the
            // previous one.
            val key = parkingSpot.parkingSpotId + navigator + appVariantType
            if (isBooking) {
                // Koin reads the parameters block only when it creates a model for this key. Later
                // recompositions receive the cached model with its original spot id, builders and
                // navigator.
                koinViewModel<ParkingSpotBookingViewModel>(
                    key = key,
                    parameters = {
                        parametersOf(
                            parkingSpot.parkingSpotId,
                            alertBuilder,
                            hudBuilder,
                            navigator,
                        )
                    },
                )
            } else {
                koinViewModel<ParkingSpotHybridViewModel>(
                    key = key,
                    parameters = {
                        parametersOf(
                            parkingSpot.parkingSpotId,
                            alertBuilder,
                            hudBuilder,
                            navigator,
                        )
                    },
                )
            }
        }

        AppVariantType.SUBSCRIPTION -> {
            val key = parkingSpot.parkingSpotId + navigator
            koinViewModel<ParkingSpotSubscriptionViewModel>(
                key = key,
                parameters = {
                    parametersOf(
                        parkingSpot.parkingSpotId,
                        alertBuilder,
                        hudBuilder,
                        navigator,
                    )
                },
            )
        }
    }

    // Inside this block the model is the receiver, which is why its labels, actionButton and
    // onBackPressed are used unqualified.
    ViewModelComposable(
        model,
    ) {
        val name by nameLabel.stateFlow.collectAsState()
        val address by addressLabel.stateFlow.collectAsState()
        val distance by distanceLabel.stateFlow.collectAsState()
        val description by descriptionLabel.stateFlow.collectAsState()
        val footerText = bottomLabelText.stateFlow.collectAsState().value
        val button by actionButton.stateFlow.collectAsState()
        // The thumbnail is read as a plain property instead of being collected from a flow, so it
        // is taken as it stands each time this block recomposes.
        val thumbnail = model.thumbnail

        // Back presses go to the model for as long as this banner stays in composition.
        BackHandler { onBackPressed() }

        Layout(
            modifier = modifier,
            isBooking = isBooking,
            name = name,
            address = address,
            distance = distance,
            description = description,
            footerText = footerText,
            button = button,
            image = thumbnail,
        )
    }
}

/**
 * Dispatches on the model's runtime type. In each branch the smart cast makes the call resolve to
 * the more specific Layout extension, so it does not recurse into this one. The reservations check
 * comes first, so a model of both kinds gets the reservations layout. Any other model type draws
 * nothing at all.
 */
@Composable
fun BaseParkingSpotViewModel.Layout(
    modifier: Modifier,
    isBooking: Boolean,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    button: ParkingSpotButton?,
    image: KalugaImage?,
) {
    when (this) {
        is BaseParkingSpotWithReservationsViewModel -> {
            Layout(
                modifier = modifier,
                isBooking = isBooking,
                name = name,
                address = address,
                distance = distance,
                description = description,
                footerText = footerText,
                button = button,
                image = image,
            )
        }
        is ParkingSpotBookingViewModel -> Layout(
            modifier = modifier,
            isBooking = isBooking,
            name = name,
            address = address,
            distance = distance,
            description = description,
            footerText = footerText,
            button = button,
            image = image,
        )
        else -> {}
    }
}

@Composable
fun BaseParkingSpotWithReservationsViewModel.Layout(
    modifier: Modifier,
    isBooking: Boolean,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    button: ParkingSpotButton?,
    image: KalugaImage?,
) {
    // Both visibility flags are collected before the card is drawn, so a change to either
    // recomposes the card and can swap the sub-screen.
    val selectBikeViewVisible by isSelectBikeViewVisible.stateFlow.collectAsState()
    val createReservationsViewVisible by isCreateReservationsViewVisible.stateFlow.collectAsState()

    RoundedCard(
        modifier = modifier,
    ) {
        // Create reservations takes priority over select bike when both flags are true. The
        // details screen appears only when neither flag is set, and only then are the reservation
        // title and list collected.
        when {
            createReservationsViewVisible -> {
                CreateReservationsLayout(parkingSpotId = parkingSpotId, navigator = navigator)
            }
            selectBikeViewVisible -> {
                SelectBikeLayout(parkingSpotId = parkingSpotId, isBooking = isBooking, navigator = navigator)
            }
            else -> {
                val reservationsTitleState = reservationsTitle.stateFlow.collectAsState()
                val reservationsState = reservations.stateFlow.collectAsState()
                // extendedThumbnail is true exactly when the reservation list is empty. For
                // example, zero reservations turns it on, and one reservation turns it off. The
                // reservation list itself goes into the card body above the button.
                ParkingSpotDetailsLayout(
                    name = name,
                    address = address,
                    distance = distance,
                    description = description,
                    image = image,
                    extendedThumbnail = reservationsState.value.isEmpty(),
                    footerText = footerText,
                    button = button,
                    body = {
                        ReservationsLayout(
                            reservations = reservationsState.value,
                            reservationsTitle = reservationsTitleState.value,
                        )
                    },
                    onAddressLabelPressed = { onAddressPressed() },
                )
            }
        }
    }
}

/**
 * Has the same structure as the reservations layout but only the select-bike sub-screen, with an
 * empty body and extendedThumbnail always false.
 */
@Composable
fun ParkingSpotBookingViewModel.Layout(
    modifier: Modifier,
    isBooking: Boolean,
    name: String,
    address: String,
    distance: String?,
    description: String,
    footerText: String,
    button: ParkingSpotButton?,
    image: KalugaImage?,
) {
    val selectBikeViewVisible by isSelectBikeViewVisible.stateFlow.collectAsState()

    RoundedCard(
        modifier = modifier,
    ) {
        when {
            selectBikeViewVisible -> {
                SelectBikeLayout(parkingSpotId = parkingSpotId, isBooking = isBooking, navigator = navigator)
            }
            else -> {
                ParkingSpotDetailsLayout(
                    name = name,
                    address = address,
                    distance = distance,
                    description = description,
                    image = image,
                    extendedThumbnail = false,
                    footerText = footerText,
                    button = button,
                    body = {},
                    onAddressLabelPressed = { onAddressPressed() },
                )
            }
        }
    }
}

/**
 * Shared details screen: the header on top, then a surface-coloured card holding the caller's body
 * followed by the optional button, then the footer label.
 */
@Composable
fun ParkingSpotDetailsLayout(
    name: String,
    address: String,
    distance: String?,
    description: String,
    image: KalugaImage?,
    extendedThumbnail: Boolean,
    footerText: String,
    button: ParkingSpotButton?,
    body: @Composable () -> Unit,
    onAddressLabelPressed: () -> Unit,
) {
    Column {
        // A null distance is passed on as an empty string, because the header takes a non-null
        // value.
        ParkingSpotHeaderLayout(
            name = name,
            address = address,
            distance = distance ?: "",
            description = description,
            image = image,
            extendedThumbnail = extendedThumbnail,
            onAddressLabelPressed = onAddressLabelPressed,
        )

        NonElevatedRoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LayoutConstants.paddingSmall.dp),
            color = LocalAppColors.current.surfaceColor.composeThemedColor(),
        ) {
            Column {
                body()

                // With a null button nothing is added, so the card holds only the body. For the
                // booking layout that body is empty, which leaves the card with no content.
                button?.let {
                    Box(
                        Modifier.padding(LayoutConstants.paddingSmall.dp),
                    ) {
                        button.View()
                    }
                }
            }
        }

        BottomLabel(
            text = footerText,
        )
    }
}

/**
 * Maps each button variant to a full-width button whose enabled state comes from clickable and
 * whose click goes straight to the variant's onClick. Variants not listed here draw nothing.
 */
@Composable
fun ParkingSpotButton.View() {
    when (this) {
        is ParkingSpotButton.ReserveBikeButton -> {
            // The reserve button shows only the title, and its subtitle is used as the content
            // description for accessibility instead of being displayed.
            XBTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = titleText,
                contentDescription = subtitleText,
                enabled = clickable,
                onClickAction = onClick,
            )
        }

        is ParkingSpotButton.SelectBikeButton -> {
            // The select-bike button uses titleColor for both the text and the icon tint, so the
            // two always match, on the variant's own background colour.
            XBIconTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = titleText,
                enabled = clickable,
                color = titleColor,
                icon = icon,
                iconSize = LayoutConstants.iconSizeMedium,
                iconTint = titleColor,
                backgroundColor = backgroundColor,
                onClickAction = onClick,
            )
        }

        is ParkingSpotButton.MaxBookingsReachedButton,
        is ParkingSpotButton.PleaseWaitButton,
        is ParkingSpotButton.ExpiredBookingButton,
        is ParkingSpotButton.ShowDirectionsButton,
        -> {
            // These four variants share a plain text button with no subtitle, icon or custom
            // colours.
            XBTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = titleText,
                enabled = clickable,
                onClickAction = onClick,
            )
        }

        else -> {}
    }
}

@Composable
fun BottomLabel(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyles.textOnBackground3Small,
) {
    // The fixed 60 dp height keeps the footer the same size whatever the text length, so an empty
    // footer still reserves its space.
    Box(
        modifier = modifier
            .height(60.dp)
            .fillMaxWidth()
            .padding(
                horizontal = LayoutConstants.paddingLarge.dp,
            ),
    ) {
        // The given style is copied with only the alignment changed to centre, so a caller's style
        // keeps its other attributes.
        XBText(
            text = text,
            style = style.copy(
                textAlign = TextAlign.CENTER,
            ),
            modifier = Modifier.align(Alignment.Center),
        )
    }
}
