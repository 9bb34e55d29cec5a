/*
 * Koin definition that constructs a fresh PaymentApi whenever invoke is called, without reading
 * the scope or any parameters.
 */
package bike.x.shared.di

import bike.x.shared.service.api.PaymentApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class PaymentApiDefinition : (Scope, ParametersHolder) -> PaymentApi {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PaymentApi {
        return PaymentApi()
    }
}
