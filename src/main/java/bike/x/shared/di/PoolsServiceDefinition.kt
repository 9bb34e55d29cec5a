/*
 * Koin definition that maps PoolsService to a newly constructed PoolsServiceImpl on every invoke
 * call, leaving the scope and parameters unused.
 */
package bike.x.shared.di

import bike.x.shared.service.PoolsService
import bike.x.shared.service.PoolsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PoolsServiceDefinition : (Scope, ParametersHolder) -> PoolsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PoolsService {
        return PoolsServiceImpl()
    }
}
