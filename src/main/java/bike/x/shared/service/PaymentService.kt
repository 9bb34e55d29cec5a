package bike.x.shared.service

import bike.x.shared.models.AppConfig
import bike.x.shared.models.AppVariant
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The web payment setup, used where the merchant's provider has no native flow (Mollie, Buckaroo,
 * or Stripe without native payment).
 */
class PaymentService : KoinComponent {
    private val configuration: AppConfig by inject()
    private val appVariant: AppVariant by inject()
    private val userAuthService: UserAuthService by inject()

    /**
     * The setup page on the payment backend for the logged-in user and [subscriptionPlanId], with
     * the same user, plan and client that the native payment sheet request sends:
     * `<paymentURL>/setup/<merchant>?userId=…&subscriptionPlanId=…&client=…`. Null while nobody is
     * logged in.
     */
    fun setupURL(subscriptionPlanId: String): Flow<String?> = userAuthService.authUserState.map { state ->
        (state as? AuthUserState.LoggedIn)?.let {
            URLBuilder(configuration.paymentURL).apply {
                appendPathSegments("setup", appVariant.merchant)
                parameters.append("userId", it.user.uid)
                parameters.append("subscriptionPlanId", subscriptionPlanId)
                parameters.append("client", configuration.client)
            }.buildString()
        }
    }
}
