/*
 * Koin definition that returns a newly constructed BookingStateRepo each time invoke runs, with
 * nothing taken from the scope or parameters.
 */
package bike.x.shared.di

import bike.x.shared.models.states.BookingStateRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class BookingStateRepoDefinition : (Scope, ParametersHolder) -> BookingStateRepo {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BookingStateRepo {
        return BookingStateRepo()
    }
}
