package bike.x.shared.viewModels.subscriptions

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.SubscriptionRowInfo
import bike.x.shared.navigation.ProfileRoutingNavigator
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.forLoggedInUser

import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel

import kotlinx.coroutines.flow.combine

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The subscriptions screen of the profile: the plans the user can take, each with the user's
 * subscription to it.
 */
class SubscriptionsViewModel(private val navigator: ProfileRoutingNavigator) : BaseLifecycleViewModel(), KoinComponent {

    private val appVariant: AppVariant by inject()
    private val userAuthService: UserAuthService by inject()
    private val subscriptionPlansService: SubscriptionPlansService by inject()

    val isChatButtonVisible = appVariant.isChatEnabled

    val title = Strings.subscriptions
    val subtitle = Strings.subscriptionsSubtitle
    val footerText = Strings.subscriptionsFooter

    private val userSubscriptions = userAuthService.authUserState.forLoggedInUser(emptyList()) { it.userSubscriptions }

    /**
     * Every plan of the app's merchant that is not corporate, and the corporate ones the user holds a
     * subscription to.
     */
    val validPlans = combine(subscriptionPlansService.subscriptionPlansForMerchant(appVariant.merchant), userSubscriptions) { plans, subscriptions ->
        plans.mapNotNull { plan ->
            val subscription = subscriptions.find { it.planId == plan.uid }
            if (plan.isCorporate() && subscription == null) null else SubscriptionRowInfo(plan, subscription)
        }
    }.toInitializedObservable(emptyList(), coroutineScope)

    fun onBackPressed() = navigator.back()

    fun onChatPressed() = navigator.showChat()
}
