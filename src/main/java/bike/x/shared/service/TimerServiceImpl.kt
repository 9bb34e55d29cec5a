package bike.x.shared.service

/**
 * Registered in Koin under both timer interfaces; no job reads a timer yet.
 */
class TimerServiceImpl : TimerService, TimerServiceManaged
