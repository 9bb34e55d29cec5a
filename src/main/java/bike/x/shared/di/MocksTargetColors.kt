/*
 * Koin definition that ignores its scope and parameters and returns a new MockTargetColors as the
 * TargetColors.
 */
package bike.x.shared.di

import bike.x.shared.mocks.MockTargetColors
import bike.x.shared.util.TargetColors
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksTargetColors : (Scope, ParametersHolder) -> TargetColors {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TargetColors = MockTargetColors()
}
