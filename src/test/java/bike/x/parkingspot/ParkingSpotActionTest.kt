/*
 * Both sheet view models run through the same cases, each starting from a fresh AppHost.prepare.
 * press resets the home route to Root and builds the model on a new ParkingSpotRoutingNavigator.
 * It lets the model run, presses its action and returns both routes, so each assertion sees the
 * effect of that one press only.
 */
package bike.x.parkingspot

import android.app.Activity
import bike.x.AppHost
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator
import bike.x.shared.navigation.ParkingSpotRoutingNavigator.RoutingState.CreateReservations
import bike.x.shared.navigation.ParkingSpotRoutingNavigator.RoutingState.SelectBike
import bike.x.shared.viewModels.parkingSpot.BaseParkingSpotWithReservationsViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotHybridViewModel
import bike.x.shared.viewModels.parkingSpot.ParkingSpotSubscriptionViewModel
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.hud.HUD
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The action of a parking spot's sheet, for both sheet models that take a bike with a payment:
 * by login, payment state, lockers and the destination asked for.
 */
@RunWith(RobolectricTestRunner::class)
class ParkingSpotActionTest {

    private val home get() = KoinPlatform.getKoin().get<HomeRoutingNavigator>()
    private val models = mutableListOf<BaseParkingSpotWithReservationsViewModel>()
    private val activity = Robolectric.buildActivity(Activity::class.java)

    @Before
    fun setUp() {
        // Alerts are shown on the activity in front.
        activity.setup()
    }

    @After
    fun tearDown() {
        // Cancelling each model's scope stops its remaining coroutines before the activity is
        // destroyed.
        models.forEach { it.coroutineScope.cancel() }
        activity.destroy()
    }

    /** Presses the action of [spotId]'s sheet by [model]; gives the home and sheet routes after it. */
    private fun press(
        model: (String, ParkingSpotRoutingNavigator) -> BaseParkingSpotWithReservationsViewModel,
        spotId: String,
        destination: ParkingSpotRoutingNavigator.RoutingState = SelectBike,
    ): Pair<HomeRoutingNavigator.RoutingState, ParkingSpotRoutingNavigator.RoutingState> {
        home.navigate(HomeRoutingNavigator.RoutingState.Root)
        val sheet = ParkingSpotRoutingNavigator()
        // The first idle runs the model's start-up work before handleBikeAction is called; the
        // model is kept so tearDown can cancel it.
        models += model(spotId, sheet).apply { AppHost.idle() }.apply { handleBikeAction(destination) }
        AppHost.idle()
        return home.routingState.value to sheet.routingState.value
    }

    @Test
    fun actionByLoginPaymentAndLockers() = listOf<(String, ParkingSpotRoutingNavigator) -> BaseParkingSpotWithReservationsViewModel>(
        { id, navigator -> ParkingSpotHybridViewModel(id, navigator, AlertPresenter.Builder(), HUD.Builder()) },
        { id, navigator -> ParkingSpotSubscriptionViewModel(id, navigator, AlertPresenter.Builder(), HUD.Builder()) },
    ).forEach { model ->
        AppHost.prepare()
        val root = HomeRoutingNavigator.RoutingState.Root
        // Not signed in: the action sends home to account selection.
        assertEquals(HomeRoutingNavigator.RoutingState.SelectAccount, press(model, "spot-lockers").first)

        AppHost.signIn()
        AppHost.paymentState("invalid")
        // Signed in with an invalid payment: home goes to payment setup for plan-1.
        assertEquals(HomeRoutingNavigator.RoutingState.SetupPayment("plan-1", false), press(model, "spot-lockers").first)

        AppHost.paymentState("pending")
        // A pending payment leaves home at Root and shows a "Payment pending" alert, which is
        // dismissed so the next press starts without it.
        assertEquals(root, press(model, "spot-lockers").first)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(alert.isShowing && shadowOf(alert).title == "Payment pending")
        alert.dismiss()

        AppHost.paymentState("valid")
        // With a valid payment, spot-lockers leads to picking a bike from a locker. When
        // CreateReservations is asked for instead, the sheet follows it and home stays at Root.
        // spot-public keeps the bike choice inside the sheet.
        assertEquals(HomeRoutingNavigator.RoutingState.SelectBikeFromLocker("spot-lockers"), press(model, "spot-lockers").first)
        assertEquals(root to CreateReservations, press(model, "spot-lockers", CreateReservations))
        assertEquals(root to SelectBike, press(model, "spot-public"))
    }
}
