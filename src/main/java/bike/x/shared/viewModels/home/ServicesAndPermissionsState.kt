package bike.x.shared.viewModels.home

/**
 * @property disabledServices true while a system service the app needs (location, Bluetooth) is switched off.
 * @property arePermissionsGranted true once every permission the app needs is granted.
 */
data class ServicesAndPermissionsState(
    val disabledServices: Boolean,
    val arePermissionsGranted: Boolean,
)
