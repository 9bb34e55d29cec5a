/*
 * Koin definition that returns a new NetworkMonitoringMock as the NetworkMonitoring on each
 * invocation and reads neither the scope nor the parameters.
 */
package bike.x.shared.di

import bike.x.shared.mocks.NetworkMonitoringMock
import bike.x.shared.service.monitoring.NetworkMonitoring
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksNetworkMonitoring : (Scope, ParametersHolder) -> NetworkMonitoring {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NetworkMonitoring =
        NetworkMonitoringMock()
}
