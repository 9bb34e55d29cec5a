package bike.x.shared.service

import kotlinx.coroutines.flow.Flow

/**
 * The system services the app needs switched on.
 */
interface SystemServicesService {
    val isLocationEnabled: Flow<Boolean>

    val isBluetoothEnabled: Flow<Boolean>
}
