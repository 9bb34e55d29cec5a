package bike.x.shared.mocks

import bike.x.shared.service.monitoring.NetworkMonitoring

/**
 * Network monitoring of a development build.
 */
class NetworkMonitoringMock : NetworkMonitoring()
