/*
 * Opens each app-info page from the profile screen and checks two things: the labels after the
 * page title are its items' titles, and each item's body appears with Markdown bold and link
 * syntax stripped. The FAQ's first item must lead to the support chat, and the contact's Email
 * item must start a mailto view intent. Back closes each page, and the Subscriptions entry must
 * show again. A second test calls onClick directly and checks that the first link in a body is the
 * one opened.
 */
package bike.x.profile

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import bike.x.AppHost
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.viewModels.profile.appInfo.AppInfoItem
import bike.x.shared.viewModels.profile.appInfo.AppInfoType
import bike.x.shared.viewModels.profile.appInfo.AppInfoViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInfoTest {

    /**
     * A getter, so each read takes the next intent started since the last read.
     */
    private val started get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity

    @After
    fun close() = AppHost.close()

    @Test
    fun eachEntryShowsItsPageAndItsItemsAct() {
        val activity = Screen.launchSignedIn()
        Screen.tap(activity, "Profile")
        for (type in AppInfoType.entries) {
            Screen.tap(activity, type.title)
            val labels = Screen.labels(activity)
            // The labels after the page title must be exactly the item titles, in order.
            assertEquals(type.items.map { it.title }, labels.drop(labels.indexOf(type.title) + 1))
            // Each body is shown rendered as Markdown: its text without the syntax.
            val markdown = Regex("""\*\*|\[|]\([^)]*\)""")
            // The regex removes ** and [ and the ](target) part of a link, keeping link text:
            // "**Call** [us](tel:1)" becomes "Call us".
            assertTrue(AppHost.texts(activity).containsAll(type.items.map { it.body.replace(markdown, "") }))
            if (type == AppInfoType.FAQ) {
                Screen.tap(activity, type.items[0].title)
                assertTrue("Support chat" in AppHost.texts(activity))
            }
            if (type == AppInfoType.CONTACT) {
                Screen.tap(activity, "Email")
                assertEquals(Intent.ACTION_VIEW to "mailto:support@example.com", started.let { it.action to it.dataString })
            }
            Screen.back(activity)
            // node throws when the label is absent, so this confirms back returned to the profile
            // list.
            Screen.node(activity, "Subscriptions")
        }
    }

    @Test
    fun anItemOpensTheFirstLinkOfItsBody() {
        // Built directly with a new ProfileRoutingNavigator, so no screen is needed.
        AppInfoViewModel(ProfileRoutingNavigator(), AppInfoType.CONTACT)
            .onClick(AppInfoItem("Both", "Call [us](tel:+31200000000) or [write](mailto:support@example.com)."))
        // tel: comes before mailto: in the body, so the tel link is the one expected.
        assertEquals("tel:+31200000000", started.dataString)
    }
}
