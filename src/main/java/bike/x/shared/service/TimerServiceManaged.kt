package bike.x.shared.service

/**
 * The app's timer as its owner drives it; [TimerServiceImpl] is bound to both timer interfaces.
 */
interface TimerServiceManaged
