/*
 * Koin definition that ignores its scope and parameters and returns a new MockTargetStrings as the
 * TargetStrings.
 */
package bike.x.shared.di

import bike.x.shared.mocks.MockTargetStrings
import bike.x.shared.util.TargetStrings
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksTargetStrings : (Scope, ParametersHolder) -> TargetStrings {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TargetStrings = MockTargetStrings()
}
