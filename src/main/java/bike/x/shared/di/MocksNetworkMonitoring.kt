package bike.x.shared.di

import bike.x.shared.mocks.NetworkMonitoringMock
import bike.x.shared.service.monitoring.NetworkMonitoring
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a new NetworkMonitoringMock on every call and ignores both
 * arguments.
 */
object MocksNetworkMonitoring : (Scope, ParametersHolder) -> NetworkMonitoring {
    override fun invoke(p1: Scope, p2: ParametersHolder): NetworkMonitoring =
        NetworkMonitoringMock()
}
