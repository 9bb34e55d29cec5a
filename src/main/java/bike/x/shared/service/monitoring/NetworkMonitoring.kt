package bike.x.shared.service.monitoring

/**
 * Registered in Koin; nothing reads the network state yet.
 */
open class NetworkMonitoring
