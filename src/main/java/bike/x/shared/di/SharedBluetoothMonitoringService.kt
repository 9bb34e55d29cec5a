/*
 * Koin definition that returns a new BluetoothMonitoringImpl as the BluetoothMonitoringService and
 * reads neither the Koin scope nor the parameters passed in.
 */
package bike.x.shared.di

import bike.x.shared.service.monitoring.BluetoothMonitoringImpl
import bike.x.shared.service.monitoring.BluetoothMonitoringService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SharedBluetoothMonitoringService : (Scope, ParametersHolder) -> BluetoothMonitoringService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BluetoothMonitoringService = BluetoothMonitoringImpl()
}
