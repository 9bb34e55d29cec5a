/*
 * Koin definition that builds the BluetoothService through a BluetoothBuilder taken from the
 * scope, handing it the shared scanner settings provider.
 */
package bike.x.shared.di

import com.dranoren.kaluga.bluetooth.BluetoothBuilder
import com.dranoren.kaluga.bluetooth.BluetoothService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BluetoothServiceDefinition: (Scope, ParametersHolder) -> BluetoothService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BluetoothService {
        // Needs a BluetoothBuilder registered in the same Koin graph, or resolution fails.
        return scope.get<BluetoothBuilder>().create(
            BluetoothScannerSettingsProvider
        )
    }
}
