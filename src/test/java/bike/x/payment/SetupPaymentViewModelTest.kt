/*
 * Drives SetupPaymentViewModel through the home navigator under Robolectric. Each case navigates
 * to a starting route and then to SetupPayment for plan-1. It then builds the view model, presses
 * its setup button and waits until payment options stop loading. The tests check three things:
 * where the navigator routes after the payment sheet's answer, whether a provider opens a browser
 * page or creates a backend payment, and which alert and button state a backend outage leaves.
 * Every model built is kept so tearDown can cancel its coroutine scope.
 */
package bike.x.payment

import android.app.Activity
import bike.x.AppHost
import bike.x.shared.models.payment.StripePaymentResult
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.viewModels.payment.SetupPaymentViewModel
import com.dranoren.kaluga.alerts.AlertPresenter
import com.dranoren.kaluga.hud.HUD
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.PaymentBackend

/**
 * Setting up the payment of a plan: the routes after the payment sheet's answer, the branch of each
 * payment provider, and the alert of a backend error.
 */
@RunWith(RobolectricTestRunner::class)
class SetupPaymentViewModelTest {

    /**
     * A getter, so each read asks the current Koin instance instead of keeping one fetched when
     * the test object was constructed, before setUp ran.
     */
    private val home get() = KoinPlatform.getKoin().get<HomeRoutingNavigator>()
    /**
     * Every model made by pressSetup, so tearDown can cancel each one's coroutine scope.
     */
    private val models = mutableListOf<SetupPaymentViewModel>()
    private val activity = Robolectric.buildActivity(Activity::class.java)
    /**
     * The starting route of the cases that begin on a parking spot, and the route expected after a
     * cancel or a reset payment from there.
     */
    private val spot = RoutingState.ParkingSpot("spot-lockers")

    @Before
    fun setUp() {
        AppHost.prepare()
        // Alerts are shown on the activity in front.
        activity.setup()
        AppHost.signIn()
    }

    @After
    fun tearDown() {
        // The models' coroutines are cancelled first, so none still runs when the activity their
        // alerts are shown on is destroyed.
        models.forEach { it.coroutineScope.cancel() }
        activity.destroy()
    }

    /** Opens the setup of plan-1 from [from], as the home navigator does, and presses its button. */
    private fun pressSetup(resetPayment: Boolean = false, from: RoutingState = RoutingState.Root): SetupPaymentViewModel {
        // The route set before SetupPayment is where the navigator returns in the cases below,
        // e.g. spot after a canceled sheet.
        home.navigate(from)
        home.navigate(RoutingState.SetupPayment("plan-1", resetPayment))
        return SetupPaymentViewModel("plan-1", resetPayment, home, AlertPresenter.Builder(), HUD.Builder()).also {
            models += it
            // Idle once so work the model starts at construction runs before the press, and again
            // after it.
            AppHost.idle()
            it.onSetupPressed()
            AppHost.idle()
            // Waits until loading ends, so callers see the fetched sheet, the started browser
            // activity or the error alert.
            PaymentSeed.idleUntil { !it.isLoadingPaymentOptions.current }
        }
    }

    @Test
    fun routesAfterTheSheetsAnswer() {
        // Each row gives resetPayment, the starting route, the sheet's answer, the expected route
        // and the status of the single backend payment. A new setup goes to PendingPayment on
        // success, while a reset returns where it started. Cancel or failure also returns there,
        // with the payment canceled.
        listOf(
            listOf(false, spot, StripePaymentResult.Success, RoutingState.PendingPayment, "processing"),
            listOf(false, spot, StripePaymentResult.Canceled, spot, "canceled"),
            listOf(false, RoutingState.Root, StripePaymentResult.Failure("declined"), RoutingState.Root, "canceled"),
            listOf(true, spot, StripePaymentResult.Success, spot, "processing"),
            listOf(true, RoutingState.Root, StripePaymentResult.Canceled, RoutingState.Root, "canceled"),
        ).forEach { (resetPayment, from, result, route, status) ->
            PaymentBackend.reset()
            // The rows are List<Any>, so each destructured value is cast back to its type.
            val model = pressSetup(resetPayment as Boolean, from as RoutingState)
            // A non-null sheet state shows a sheet was fetched before the answer is handled.
            assertNotNull(model.stripePaymentSheet.stateFlow.value)
            model.handlePaymentSheetResult(result as StripePaymentResult)
            // The route change is waited for, not expected at once after handling the answer.
            PaymentSeed.idleUntil { home.routingState.value !is RoutingState.SetupPayment }
            // Route and payment status are compared as one pair, labelled with the result;
            // single() also fails if the row made no payment or more than one.
            assertEquals("$result", route to status, home.routingState.value to PaymentBackend.payments.single().status)
        }
        // Later and close both end at Root, even when setup started from the spot.
        pressSetup(from = spot).onLaterPressed()
        assertEquals(RoutingState.Root, home.routingState.value)
        pressSetup(from = spot).onClosePressed()
        assertEquals(RoutingState.Root, home.routingState.value)
    }

    @Test
    fun nativeStripeFetchesTheSheetOtherProvidersOpenTheSetupPage() {
        // The setup page expected for merchant-1, user-1 and plan-1 when no sheet is fetched
        // natively.
        val page = "https://localhost/payment/setup/merchant-1?userId=user-1&subscriptionPlanId=plan-1&client=bike-x-android"
        val application = shadowOf(activity.get().application)
        // Only native Stripe expects no page (null) and one backend payment; the others open the
        // page and create none.
        listOf(
            Triple("stripe", true, null),
            Triple("stripe", false, page),
            Triple("mollie", true, page),
            Triple("buckaroo", true, page),
        ).forEach { (provider, isNative, browserUrl) ->
            PaymentSeed.merchant(provider, isNative)
            PaymentBackend.reset()
            pressSetup()
            // nextStartedActivity is null when nothing started, so a null dataString matches the
            // native case.
            assertEquals(provider, browserUrl, application.nextStartedActivity?.dataString)
            assertEquals(provider, if (browserUrl == null) 1 else 0, PaymentBackend.payments.size)
        }
    }

    @Test
    fun backendErrorShowsItsAlertAndEnablesTheButtonAgain() {
        // The backend fails with this message; the alert must show it under the title Service
        // Unavailable.
        PaymentBackend.outage = "Down for maintenance"
        val model = pressSetup()
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Service Unavailable" to "Down for maintenance", alert.title to alert.message)
        // After the error the button is enabled again with its normal title.
        assertEquals(true to "Set up payment", model.isSetupButtonEnabled.current to model.setupButtonTitle.current)
        // The route stays the SetupPayment route that pressSetup navigated to.
        assertEquals(RoutingState.SetupPayment("plan-1"), home.routingState.value)
    }
}
