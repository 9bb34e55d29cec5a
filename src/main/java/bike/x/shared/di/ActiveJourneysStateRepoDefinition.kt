/*
 * Koin definition whose invoke builds a new ActiveJourneysStateRepo on every call, ignoring both
 * the scope and any passed parameters.
 */
package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ActiveJourneysStateRepoDefinition : (Scope, ParametersHolder) -> ActiveJourneysStateRepo {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ActiveJourneysStateRepo {
        return ActiveJourneysStateRepo()
    }
}
