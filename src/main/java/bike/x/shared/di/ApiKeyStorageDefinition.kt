/*
 * Koin definition that constructs a new ApiKeyStorage on every invoke call; scope and parameters
 * are unused.
 */
package bike.x.shared.di

import bike.x.shared.util.api.ApiKeyStorage
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ApiKeyStorageDefinition : (Scope, ParametersHolder) -> ApiKeyStorage {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ApiKeyStorage {
        return ApiKeyStorage()
    }
}
