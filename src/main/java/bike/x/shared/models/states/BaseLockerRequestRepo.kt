package bike.x.shared.models.states

import bike.x.shared.service.AxaLockService
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.locker.LockerService

import com.dranoren.kaluga.base.state.HotStateFlowRepo
import com.dranoren.kaluga.base.state.KalugaState

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import kotlin.coroutines.CoroutineContext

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
     * What fails in the request's steps, such as a missing bike or lock, for the screen to report.
     */
    val errors = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)

    /**
     * A step that throws hands its error to [errors] instead of crashing the app.
     */
    override val coroutineContext: CoroutineContext = super.coroutineContext + CoroutineExceptionHandler { _, error -> errors.tryEmit(error) }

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
