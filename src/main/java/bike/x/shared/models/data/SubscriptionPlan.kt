package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.PaymentConfigurationsService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A subscription plan over its [SubscriptionPlanData].
 */
class SubscriptionPlan(
    val data: SubscriptionPlanData
) : KoinComponent {
    private val paymentConfigurationsService: PaymentConfigurationsService by inject()

    /**
     * Throws on construction if data has no documentID.
     */
    val uid = data.documentID!!
    val name = data.name
    val bikeTypes = data.bikeTypes.map { BikeType(it) }

    val paymentConfiguration: Flow<PaymentConfiguration?> = paymentConfigurationsService.configurationForPlan(uid)

    /**
     * A plan is periodic when its payment configuration charges a fee per period; pay-as-you-go
     * plans have none, or a zero fee.
     */
    val isPeriodic: Flow<Boolean> = paymentConfiguration.map { (it?.periodFee ?: 0.0) > 0.0 }

    fun isCorporate(): Boolean = data.corporate

    override fun toString() = "${super.toString()} (id: $uid name: $name)"
}
