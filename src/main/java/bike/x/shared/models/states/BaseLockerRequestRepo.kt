package bike.x.shared.models.states

import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.locker.LockerService

import com.dranoren.kaluga.base.state.HotStateFlowRepo
import com.dranoren.kaluga.base.state.KalugaState

import kotlinx.coroutines.Job

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The initial state factory receives this repo, so states can be built with a reference back to
 * it.
 */
abstract class BaseLockerRequestRepo<T : KalugaState>(initialState: (HotStateFlowRepo<T>) -> T) :
    HotStateFlowRepo<T>(
        initialState = initialState
    ), KoinComponent {

    protected var requestJob: Job? = null

    /**
     * Koin resolves these lazily on first access, so its container must be started by then.
     */
    protected val authService: UserAuthService by inject()
    protected val journeysService: JourneysService by inject()
    protected val bikeService: BikesService by inject()
    protected val lockerService: LockerService by inject()
    protected val axaLockerService: AxaLockService by inject()

    abstract fun initRepo()

    abstract fun next()

    protected abstract suspend fun observeTakeAndChangeState()
}
