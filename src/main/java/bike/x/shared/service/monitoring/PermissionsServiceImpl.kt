/*
 * Checks location and Bluetooth runtime permissions with ContextCompat and holds each result in a
 * StateFlow. The values are read once at construction and change only when refresh is called, so
 * callers must call it after a request is answered.
 */
package bike.x.shared.service.monitoring

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Reads Android's permission state of the application.
 */
class PermissionsServiceImpl : PermissionsService, KoinComponent {

    private val context: Context by inject()

    private val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Before Android 12 Bluetooth needed no runtime permission.
     */
    private val bluetoothPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    } else {
        // An empty list makes areGranted return true, since all is true on no elements, so
        // Bluetooth counts as granted on older Android.
        emptyList()
    }

    /**
     * On Android 12 and later this holds three permissions, else only fine location.
     */
    override val requiredPermissions: List<String> = locationPermissions + bluetoothPermissions

    private val _isLocationGranted = MutableStateFlow(areGranted(locationPermissions))
    override val isLocationGranted: StateFlow<Boolean> = _isLocationGranted

    private val _isBluetoothGranted = MutableStateFlow(areGranted(bluetoothPermissions))
    override val isBluetoothGranted: StateFlow<Boolean> = _isBluetoothGranted

    override fun refresh() {
        _isLocationGranted.value = areGranted(locationPermissions)
        _isBluetoothGranted.value = areGranted(bluetoothPermissions)
    }

    private fun areGranted(permissions: List<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
