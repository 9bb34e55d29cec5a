package bike.x.shared.di

import bike.x.shared.mocks.MockTargetColors
import bike.x.shared.util.TargetColors
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin definition that builds a new MockTargetColors on every call and ignores both arguments.
 */
object MocksTargetColors : (Scope, ParametersHolder) -> TargetColors {
    override fun invoke(p1: Scope, p2: ParametersHolder): TargetColors = MockTargetColors()
}
