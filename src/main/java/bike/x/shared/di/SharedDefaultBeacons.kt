/*
 * Koin definition that builds DefaultBeacons from the BluetoothService resolved in the current
 * scope and a fixed one-minute duration.
 */
package bike.x.shared.di

import com.dranoren.kaluga.bluetooth.BluetoothService
import com.dranoren.kaluga.bluetooth.beacons.DefaultBeacons
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SharedDefaultBeacons : (Scope, ParametersHolder) -> DefaultBeacons {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): DefaultBeacons {
        val bluetoothService = scope.get<BluetoothService>()

        // The one-minute Duration goes in as the second positional argument, and a
        // BluetoothService definition must be registered, or the get call above fails.
        return DefaultBeacons(
            bluetoothService,
            1.toDuration(DurationUnit.MINUTES),
        )
    }
}
