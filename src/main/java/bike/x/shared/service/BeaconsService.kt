package bike.x.shared.service

/**
 * Registered in Koin; nothing reads beacons yet.
 */
class BeaconsService
