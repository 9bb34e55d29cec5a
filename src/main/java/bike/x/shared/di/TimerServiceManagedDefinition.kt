/*
 * Koin definition that exposes the TimerServiceImpl passed to its constructor as
 * TimerServiceManaged; invoke returns that same object rather than creating one.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TimerServiceManagedDefinition(private val timerService: TimerServiceImpl) : (Scope, ParametersHolder) -> TimerServiceManaged {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TimerServiceManaged {
        return timerService
    }
}
