/*
 * Koin definition that hands out the TimerServiceImpl given at construction as TimerService; every
 * invoke returns that same instance.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TimerServiceDefinition(private val timerService: TimerServiceImpl) : (Scope, ParametersHolder) -> TimerService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TimerService {
        return timerService
    }
}
