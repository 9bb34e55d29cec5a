package bike.x.shared.models.data

import bike.x.shared.service.SubscriptionPlansService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A user's subscription over its [SubscriptionData].
 */
class Subscription(
    val data: SubscriptionData
) : KoinComponent {
    private val subscriptionPlansService: SubscriptionPlansService by inject()

    /**
     * Null while the subscription has no plan.
     */
    val planId: String? = data.subscriptionPlan?.id
    val paymentState = PaymentState(data.paymentState)

    /**
     * Completes without a value when the subscription has no plan.
     */
    val subPlan: Flow<SubscriptionPlan> = planId?.let { subscriptionPlansService.subscriptionPlanById(it) } ?: emptyFlow()

    fun isCorporateSubPlan(): Flow<Boolean> = subPlan.map { it.isCorporate() }

    override fun toString() = "${super.toString()} (id: ${data.documentID} client: ${data.client} plan: $planId)"
}
