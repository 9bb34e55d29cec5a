/*
 * Checks the subscriptions screen reached from Profile: the labels of its plan rows, the
 * confirmation alert each row's button opens, and where its buttons and back lead. Confirming an
 * alert routes home to SetupPayment for that row's plan, with resetPayment true for the held
 * plan-1 and false for plan-2. A third test seeds more plans and a subscription and checks which
 * plans the view model keeps and which subscription it pairs with each.
 */
package bike.x.profile

import android.app.AlertDialog
import bike.x.AppHost
import bike.x.shared.models.Strings
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.viewModels.subscriptions.SubscriptionsViewModel
import bike.x.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import standin.SeedData

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {

    /**
     * A getter, so each read asks the Koin instance of the running test.
     */
    private val navigator get() = KoinPlatform.getKoin().get<HomeRoutingNavigator>()

    @After
    fun close() = AppHost.close()

    private fun openSubscriptions(): MainActivity = Screen.launchSignedIn().also {
        Screen.tap(it, "Profile")
        Screen.tap(it, "Subscriptions")
    }

    /** Taps [label], answers its alert with [button] and gives the alert's title and message. */
    private fun answer(activity: MainActivity, label: String, button: Int): List<String> {
        Screen.tap(activity, label)
        // The last four texts on screen are taken as the alert's title, message and two buttons;
        // only the first two are returned.
        val alert = AppHost.texts(activity).takeLast(4).take(2)
        // The texts are read before the click, since pressing a dialog button closes it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        // Frames are drawn so the screen reflects the answer before returning.
        Screen.frame(activity)
        return alert
    }

    @Test
    fun subscriptionsShowThePlansAndReturn() {
        val activity = openSubscriptions()
        // One row per plan; the check mark stands in the row of the plan the user holds.
        val shown = listOf(
            "Subscriptions", Strings.subscriptionsSubtitle, "Pay as you go", "Pay as you go", "Subscribed", "Change payment",
            "Monthly", "19.95 per period", "Subscribe", Strings.subscriptionsFooter,
        )
        // Labels before the Subscriptions title are dropped, so only this screen's content is
        // compared.
        assertEquals(shown, Screen.labels(activity).dropWhile { it != "Subscriptions" })
        // Declining Monthly's alert leaves the screen as it was.
        assertEquals(listOf("Monthly", "Set up the payment for Monthly?"), answer(activity, "Subscribe", AlertDialog.BUTTON_NEGATIVE))

        // Cancelled, the screen stays; its back and the system back return.
        Screen.tap(activity, "Back")
        // Opened again so the system back is tested as well as the screen's own back.
        Screen.tap(activity, "Subscriptions")
        Screen.back(activity)
        // Finding Contact confirms the profile list is shown again.
        Screen.node(activity, "Contact")
        Screen.back(activity)
        // A second system back leaves Profile for Root.
        assertEquals(RoutingState.Root, navigator.routingState.value)
    }

    @Test
    fun rowActionSetsUpThePaymentOfItsPlan() {
        val activity = openSubscriptions()
        // The held plan's button offers a new payment method; index 1 is the alert's message.
        assertEquals("Set up a new payment method for Pay as you go?", answer(activity, "Change payment", AlertDialog.BUTTON_POSITIVE)[1])
        assertEquals(RoutingState.SetupPayment("plan-1", resetPayment = true), navigator.routingState.value)
        // Routes back to Profile and redraws before answering the next plan's alert.
        navigator.navigate(RoutingState.Profile)
        Screen.frame(activity)
        answer(activity, "Subscribe", AlertDialog.BUTTON_POSITIVE)
        // The plan not held routes without resetPayment.
        assertEquals(RoutingState.SetupPayment("plan-2", resetPayment = false), navigator.routingState.value)
    }

    @Test
    fun plansOfTheAppsMerchantCorporateOnesOnlyWhenHeld() {
        // Only signs in; no activity is launched because the view model is built directly.
        Screen.signIn()
        // One active plan document keyed by its id, with name equal to id.
        fun plan(id: String, merchant: String, corporate: Boolean) =
            """"$id": {"documentID": "$id", "name": "$id", "merchant": "$merchant", "corporate": $corporate, "active": true}"""
        // Adds plan-3 and plan-4 as corporate plans of merchant-1, plan-5 of merchant-2, and
        // user-1's active sub-4 on plan-4.
        SeedData.load(
            """{"documents": {"subscriptionPlans": {${plan("plan-3", "merchant-1", true)}, ${plan("plan-4", "merchant-1", true)},
            ${plan("plan-5", "merchant-2", false)}}, "users/user-1/subscriptions": {"sub-4": {"documentID": "sub-4",
            "client": "bike-x-android", "subscriptionPlan": {"__ref": "subscriptionPlans/plan-4"}, "active": true}}}}""",
        )
        val plans = SubscriptionsViewModel(ProfileRoutingNavigator()).validPlans
        // Idle so the plans are collected before current is read.
        AppHost.idle()
        // plan-3 is left out as corporate and not held, and plan-5 as another merchant's. plan-1
        // keeps sub-1, plan-2 has no subscription, and plan-4 is kept with sub-4.
        assertEquals(
            listOf("plan-1" to "sub-1", "plan-2" to null, "plan-4" to "sub-4"),
            plans.current.map { it.subscriptionPlan.uid to it.userSubscription?.data?.documentID },
        )
    }
}
