package bike.x.shared.service.monitoring

/**
 * Registered in Koin; no job reads the network state yet.
 */
open class NetworkMonitoring
