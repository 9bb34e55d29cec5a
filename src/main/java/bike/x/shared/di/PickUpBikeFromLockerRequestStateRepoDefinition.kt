/*
 * Koin definition that builds a PickUpBikeFromLockerRequestStateRepo from a String resolved out of
 * the Koin scope.
 */
package bike.x.shared.di

import bike.x.shared.models.states.PickUpBikeFromLockerRequestStateRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object PickUpBikeFromLockerRequestStateRepoDefinition :
    (Scope, ParametersHolder) -> PickUpBikeFromLockerRequestStateRepo {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): PickUpBikeFromLockerRequestStateRepo {
        // Requires a String definition in the scope; injection parameters are ignored here.
        return PickUpBikeFromLockerRequestStateRepo(scope.get<String>())
    }
}
