/*
 * Follows a rider without a valid payment from the map, through a spot's sheet, into payment setup
 * and back, then sets the payment pending. The click helper waits with PaymentSeed.idleUntil
 * rather than a fixed delay. idleUntil gives up quietly after its tries, so an assertion follows
 * each step.
 */
package bike.x.parkingspot

import bike.x.AppHost
import bike.x.payment.PaymentSeed
import bike.x.ui.MainActivity
import com.dranoren.kaluga.location.Gps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.PaymentBackend

/**
 * The payment setup, as a rider runs it from MainActivity: a spot's sheet, its action without a valid payment,
 * the Stripe setup that the billing stand-in answers unpaid, and the pending-payment overlay.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class ParkingSpotPaymentJobTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppHost.prepare()
        AppHost.paymentState("invalid")
        Gps.setPosition(52.3791, 4.9003)
        activity = AppHost.launch().get()
        AppHost.signIn()
    }

    @After
    fun tearDown() {
        AppHost.close()
    }

    private fun texts() = AppHost.texts(activity)

    /** Clicks what shows [text], then runs until [shown] is on the screen. */
    private fun click(text: String, shown: String) {
        // after = 0, because the waiting is left to idleUntil.
        AppHost.click(activity, text, after = 0)
        PaymentSeed.idleUntil { shown in texts() }
    }

    @Test
    fun unpaidStripeSetupFromTheSheetGoesBackToTheSpot() {
        val address = "Stationsplein 1, Amsterdam"
        PaymentSeed.idleUntil { "Central Station Lockers" in texts() }
        click("Central Station Lockers", address)
        assertTrue(texts().containsAll(listOf("0 m", "Bikes in lockers at the station.", "You are at this parking spot")))

        click("Select a bike", "Pay as you go")
        assertTrue("With this plan you pay for each ride. Set up a payment method to start riding." in texts())

        click("Set up payment", address)
        // Leaving the setup leaves one recorded payment, for user-1 and plan-1, with status
        // canceled.
        assertEquals(listOf("user-1 plan-1 canceled"), PaymentBackend.payments.map { "${it.userId} ${it.subscriptionPlanId} ${it.status}" })

        // Back closes the sheet, so its address disappears.
        activity.onBackPressedDispatcher.onBackPressed()
        PaymentSeed.idleUntil { address !in texts() }
        assertFalse(address in texts())

        // Changing the payment state alone brings up the pending overlay.
        AppHost.paymentState("pending")
        PaymentSeed.idleUntil { "Payment pending" in texts() }
        assertTrue("Payment pending" in texts())
    }
}
