package bike.x.shared.service

/**
 * The app's timer as observers see it; [TimerServiceImpl] is bound to both timer interfaces.
 */
interface TimerService
