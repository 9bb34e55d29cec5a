/*
 * Koin definition that builds a DropOffBikeFromLockerRequestStateRepo from three String parameters
 * supplied at injection time.
 */
package bike.x.shared.di

import bike.x.shared.models.states.DropOffBikeFromLockerRequestStateRepo
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DropOffBikeFromLockerRequestStateRepoDefinition :
    (Scope, ParametersHolder) -> DropOffBikeFromLockerRequestStateRepo {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): DropOffBikeFromLockerRequestStateRepo {
        // The parameters are read by position 0, 1 and 2, so callers must pass three strings in
        // this order; a missing one makes the lookup fail.
        return DropOffBikeFromLockerRequestStateRepo(
            parameters.elementAt<String>(0, String::class),
            parameters.elementAt<String>(1, String::class),
            parameters.elementAt<String>(2, String::class)
        )
    }
}
