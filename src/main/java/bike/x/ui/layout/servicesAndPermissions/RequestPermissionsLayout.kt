/*
 * Lists the location and Bluetooth permissions that PermissionsService reports as not granted, and
 * offers one button that requests every required permission at once through the activity result
 * API. The answer Android returns is ignored. Instead, the service is told to refresh, and its
 * state flows decide what the card shows. MissingRow draws the icon-and-text line used here and in
 * DisabledServicesLayout.
 */
package bike.x.ui.layout.servicesAndPermissions

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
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
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images
import bike.x.shared.resources.LayoutConstants
import bike.x.shared.service.monitoring.PermissionsService
import bike.x.ui.common.view.OverlayCard
import bike.x.ui.common.view.XBText
import bike.x.ui.common.view.XBTextButton
import bike.x.ui.common.view.XBTitleText

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.compose.Composable

import org.koin.compose.koinInject

/**
 * Names the permissions that are missing and asks Android for them. Once they are granted, the
 * home view model moves the route on.
 */
@Composable
fun RequestPermissionsLayout(navigator: HomeRoutingNavigator) {
    val permissionsService = koinInject<PermissionsService>()
    val isLocationGranted by permissionsService.isLocationGranted.collectAsState()
    val isBluetoothGranted by permissionsService.isBluetoothGranted.collectAsState()
    // The launcher is registered during composition, before any click can launch it. Its callback
    // drops the result map and calls refresh, so the service's flows remain the one record of what
    // is granted.
    val permissionsRequest = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        permissionsService.refresh()
    }

    OverlayCard {
        XBTitleText(text = Strings.permissionsTitle)
        if (!isLocationGranted) {
            MissingRow(Images.locationPermissions, Strings.permissionsLocation)
        }
        if (!isBluetoothGranted) {
            MissingRow(Images.bluetoothPermissions, Strings.permissionsBluetooth)
        }
        // The whole requiredPermissions list is requested, including permissions that are already
        // granted.
        XBTextButton(
            modifier = Modifier.fillMaxWidth(),
            text = Strings.permissionsButton,
            onClickAction = { permissionsRequest.launch(permissionsService.requiredPermissions.toTypedArray()) },
        )
    }
}

/**
 * One missing permission or service: its image and what it is for.
 */
@Composable
internal fun MissingRow(image: KalugaImage, text: String) {
    // The image has no content description, so screen readers skip it and read only the text
    // beside it.
    Row(verticalAlignment = Alignment.CenterVertically) {
        image.Composable(
            modifier = Modifier.size(40.dp),
            contentDescription = null,
        )
        XBText(
            text = text,
            modifier = Modifier.padding(start = LayoutConstants.paddingMedium.dp),
        )
    }
}
