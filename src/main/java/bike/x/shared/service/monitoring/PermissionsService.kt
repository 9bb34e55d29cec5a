package bike.x.shared.service.monitoring

import kotlinx.coroutines.flow.StateFlow

/**
 * The runtime permissions the app needs: location, and Bluetooth for the bike locks.
 */
interface PermissionsService {
    /**
     * The Android permissions to request when one of them is missing.
     */
    val requiredPermissions: List<String>

    val isLocationGranted: StateFlow<Boolean>

    val isBluetoothGranted: StateFlow<Boolean>

    /**
     * Reads the granted state again, after the user answered a request or came back to the app.
     */
    fun refresh()
}
