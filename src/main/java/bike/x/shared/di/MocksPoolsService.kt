/*
 * Koin definition that ignores its scope and parameters and returns a new PoolsServiceMock as the
 * PoolsService.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PoolsServiceMock
import bike.x.shared.service.PoolsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksPoolsService : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PoolsService = PoolsServiceMock()
}
