package bike.x.shared.service

/**
 * Registered in Koin; the map's state lives in MapViewModel.
 */
class MapService
