/*
 * Koin definition that ignores the scope and parameters it receives and returns a new
 * PaymentConfigurationsServiceMock whenever Koin invokes it for a PaymentConfigurationsService.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PaymentConfigurationsServiceMock
import bike.x.shared.service.PaymentConfigurationsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MocksPaymentConfigurationsService : (Scope, ParametersHolder) -> PaymentConfigurationsService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PaymentConfigurationsService =
        PaymentConfigurationsServiceMock()
}
