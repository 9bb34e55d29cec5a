package bike.x.shared.viewModels.subscriptions

import bike.x.shared.models.Strings
import bike.x.shared.models.data.Subscription
import bike.x.shared.models.data.SubscriptionPlan
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.ProfileRoutingNavigator

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.base.text.format

import kotlinx.coroutines.flow.map

/**
 * One plan of the subscriptions screen. Its action sets up the payment of the plan: a first one to
 * subscribe, or a new payment method for a plan the user holds, after the user confirms it.
 */
class SubscriptionsRowViewModel(
    private val subscriptionPlan: SubscriptionPlan,
    userSubscription: Subscription?,
    val isLast: Boolean,
    private val alertBuilder: BaseAlertPresenter.Builder,
    private val navigator: ProfileRoutingNavigator,
) : BaseLifecycleViewModel(alertBuilder) {

    val title: String = subscriptionPlan.name

    /**
     * The fee per period, or pay as you go for a plan without one.
     */
    val subtitle = subscriptionPlan.paymentConfiguration
        .map { configuration ->
            configuration?.periodFee?.takeIf { it > 0.0 }?.let { Strings.subscriptionPeriodFee.format("%.2f".format(it)) }
                ?: Strings.subscriptionPayAsYouGo
        }
        .toInitializedObservable("", coroutineScope)

    val isSubscribed = userSubscription != null

    val actionTitle: String = if (isSubscribed) Strings.subscriptionChangePayment else Strings.subscriptionSubscribe

    fun onActionPressed() {
        val continueAction = Alert.Action(Strings.dialogButtonContinue, Alert.Action.Style.POSITIVE)
        alertBuilder.buildAlert(coroutineScope) {
            setTitle(title)
            setMessage(
                if (isSubscribed) Strings.subscriptionChangePaymentMessage.format(title)
                else Strings.subscriptionSubscribeMessage.format(title),
            )
            addActions(continueAction, Alert.Action(Strings.dialogButtonCancel, Alert.Action.Style.NEGATIVE))
        }.showAsync { action ->
            if (action == continueAction) {
                navigator.parent.navigate(HomeRoutingNavigator.RoutingState.SetupPayment(subscriptionPlan.uid, resetPayment = isSubscribed))
            }
        }
    }
}
