package bike.x.shared.service

/**
 * Registered in Koin; no job reads beacons yet.
 */
class BeaconsService
