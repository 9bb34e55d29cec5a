/*
 * Lists the location and Bluetooth services that SystemServicesService reports as off, in an
 * overlay card, each with a button that opens the matching Android settings screen. The layout
 * only reads the two flows and starts activities. When the user comes back from settings, new flow
 * values redraw the card.
 */
package bike.x.ui.layout.servicesAndPermissions

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import bike.x.shared.models.Strings
import bike.x.shared.resources.Images
import bike.x.shared.service.SystemServicesService
import bike.x.ui.common.view.OverlayCard
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

import org.koin.compose.koinInject

/**
 * Names the system services that are switched off, each with a button to its settings screen.
 * Once they are on, the home view model moves the route on.
 */
@Composable
fun DisabledServicesLayout() {
    val systemServicesService = koinInject<SystemServicesService>()
    // With initial = true a service counts as on until its flow emits, so no row appears before
    // the first real value.
    val isLocationEnabled by systemServicesService.isLocationEnabled.collectAsState(initial = true)
    val isBluetoothEnabled by systemServicesService.isBluetoothEnabled.collectAsState(initial = true)
    val context = LocalContext.current

    OverlayCard {
        XBTitleText(text = Strings.disabledServicesTitle)
        // Each service has its own row and button: with both off the card shows two of each, and
        // with both on only the title.
        if (!isLocationEnabled) {
            MissingRow(Images.location, Strings.disabledServicesLocation)
            XBTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = Strings.disabledServicesLocationButton,
                onClickAction = { context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
            )
        }
        if (!isBluetoothEnabled) {
            MissingRow(Images.bluetooth, Strings.disabledServicesBluetooth)
            XBTextButton(
                modifier = Modifier.fillMaxWidth(),
                text = Strings.disabledServicesBluetoothButton,
                onClickAction = { context.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) },
            )
        }
    }
}
