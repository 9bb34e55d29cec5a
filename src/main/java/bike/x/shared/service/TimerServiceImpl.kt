package bike.x.shared.service

/**
 * Registered in Koin under both timer interfaces; nothing reads a timer yet.
 */
class TimerServiceImpl : TimerService, TimerServiceManaged
