/*
 * Shows the profile screen and switches its content on the ProfileRoutingNavigator's routing
 * state. That state is collected, so every navigate call recomposes the Box with the matching
 * page. The rows page builds one entry for subscriptions and one per AppInfoType, each navigating
 * to its route. The pages it opens receive the same navigator. The system back is wired to
 * navigator.back for every page.
 */
package bike.x.ui.layout.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import bike.x.shared.models.Strings
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator.RoutingState
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.profile.appInfo.AppInfoType
import bike.x.ui.common.util.BackHandler
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.AuthNavigationType
import bike.x.ui.common.view.NonElevatedRoundedCard
import bike.x.ui.common.view.TopBar
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTitleText
import bike.x.ui.layout.profile.appInfo.AppInfoLayout
import bike.x.ui.layout.profile.subscription.SubscriptionsLayout

import com.dranoren.kaluga.resources.compose.Composable

/**
 * The profile over the home screen, on the screen its [navigator] is on: the profile's rows, the
 * subscriptions or an app-info page. Back from a page returns to the rows, and from the rows
 * closes the profile.
 */
@Composable
fun ProfileLayout(navigator: ProfileRoutingNavigator) {
    val route by navigator.routingState.collectAsState()

    // Registered around every page, so the system back reaches navigator.back whichever page is
    // shown.
    BackHandler { navigator.back() }
    // Not clickable itself, it keeps the home screen underneath from taking the touches.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.backgroundColor.composeThemedColor())
            .clickable(enabled = false) {},
    ) {
        // Bound to a val, so the AppInfo branch can smart cast and read appInfoType.
        when (val state = route) {
            RoutingState.Root -> ProfileRows(navigator)
            RoutingState.Subscriptions -> SubscriptionsLayout(navigator)
            is RoutingState.AppInfo -> AppInfoLayout(navigator, state.appInfoType)
        }
    }
}

/**
 * The root page: a closing top bar, then one card holding the header and a row per destination.
 */
@Composable
private fun ProfileRows(navigator: ProfileRoutingNavigator) {
    Column(modifier = Modifier.fillMaxSize()) {
        // Close changes only the icon; pressing it calls the same back as the system button.
        TopBar(
            onBackPressed = navigator::back,
            navigationType = AuthNavigationType.Close,
        )
        NonElevatedRoundedCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = LayoutConstants.paddingMedium.dp),
        ) {
            Column {
                ProfileHeader(Strings.profileTitle, Strings.profileSubtitle)
                ProfileRow(Strings.subscriptions) { navigator.navigate(RoutingState.Subscriptions) }
                // One row per AppInfoType entry, in declaration order, so adding an entry adds a
                // row.
                AppInfoType.entries.forEach { appInfoType ->
                    ProfileRow(appInfoType.title) { navigator.navigate(RoutingState.AppInfo(appInfoType)) }
                }
            }
        }
    }
}

/**
 * A full-width tappable row with its title and a disclosure chevron at the end.
 */
@Composable
private fun ProfileRow(title: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area also takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = LayoutConstants.paddingLarge.dp, vertical = LayoutConstants.paddingMedium.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight pushes the chevron to the row's end, whatever the title's length.
        XBText(text = title, modifier = Modifier.weight(1f))
        Images.disclosure.Composable(
            modifier = Modifier.size(LayoutConstants.iconSizeSmall.dp),
            contentDescription = null,
        )
    }
}

/**
 * The title and subtitle at the top of a profile screen.
 */
@Composable
fun ProfileHeader(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(LayoutConstants.paddingLarge.dp)) {
        XBTitleText(text = title)
        XBText(text = subtitle, style = TextStyles.textOnBackground3Small)
    }
}
