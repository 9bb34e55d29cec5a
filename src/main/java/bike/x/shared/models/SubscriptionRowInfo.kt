package bike.x.shared.models

import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan

/**
 * One row of the subscriptions list: a plan and the user's subscription to it, if any.
 */
data class SubscriptionRowInfo(
    val subscriptionPlan: SubscriptionPlan,
    val userSubscription: Subscription?,
)
