/*
 * Koin definition function that ignores its scope and parameters and returns a new AppConfigMock
 * as the AppConfig.
 */
package bike.x.shared.di

import bike.x.shared.mocks.AppConfigMock
import bike.x.shared.models.AppConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksAppConfig : (Scope, ParametersHolder) -> AppConfig {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppConfig =
        AppConfigMock()
}
