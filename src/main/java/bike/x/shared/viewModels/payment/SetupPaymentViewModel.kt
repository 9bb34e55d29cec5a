/*
 * Runs the payment setup screen for one subscription plan. It waits until the logged-in user's id
 * and the merchant's payment configuration are both known. Then it either opens an external setup
 * URL in the browser or, for native Stripe, fetches a payment sheet from the payment API and
 * exposes it to the view. Loading and loaded flags combine into the setup button's enabled state
 * and title. handlePaymentSheetResult reports the sheet's outcome to the backend and then
 * navigates away, and cancelSetup clears the last sheet response and any waiting setup job.
 */
package bike.x.shared.viewModels.payment

import bike.x.shared.models.AppVariant
import bike.x.shared.models.PaymentProvider
import bike.x.shared.models.Strings
import bike.x.shared.models.api.ApiResponse
import bike.x.shared.models.api.StripePaymentResponse
import bike.x.shared.models.data.MerchantPaymentConfiguration
import bike.x.shared.models.payment.MerchantStripeConfig
import bike.x.shared.models.payment.StripePaymentResult
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.resources.Images
import bike.x.shared.service.MerchantsService
import bike.x.shared.service.PaymentConfigurationsService
import bike.x.shared.service.PaymentService
import bike.x.shared.service.SubscriptionPlansService
import bike.x.shared.service.UserAuthService
import bike.x.shared.service.api.PaymentApi
import bike.x.shared.service.api.apiResponseErrorToDialogText
import bike.x.shared.util.TargetStrings

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.architecture.observable.toUninitializedObservable
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.hud.BaseHUD
import com.dranoren.kaluga.logging.debug
import com.dranoren.kaluga.logging.warn
import com.dranoren.kaluga.resources.tinted

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SetupPaymentViewModel(
    private val selectedSubPlanId: String,
    private val resetPayment: Boolean,
    private val navigator: HomeRoutingNavigator,
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: BaseHUD.Builder,
) : BaseLifecycleViewModel(
    alertBuilder,
    hudBuilder,
), KoinComponent {

    /**
     * Only the waiting path in onSetupPressed stores its job here; the coroutine launched when
     * both requirements are already known is not kept, so cancelSetup cannot stop it.
     */
    private var setupJob: Job? = null

    private val merchantsService: MerchantsService by inject()
    private val paymentService: PaymentService by inject()
    private val paymentConfigurationsService: PaymentConfigurationsService by inject()
    private val targetStrings: TargetStrings by inject()
    private val appVariant: AppVariant by inject()
    private val colors: Colors by inject()
    private val externalAppService: ExternalAppHandler by inject()

    private val subscriptionPlansService: SubscriptionPlansService by inject()
    private val userAuthService: UserAuthService by inject()
    private val api: PaymentApi by inject()

    /**
     * Last Stripe configuration response, where null means there is no sheet to show.
     * handlePaymentSheetResult also reads it to notify or cancel the attempt with the backend, so
     * clearing it before a result is handled skips that backend call.
     */
    private val _stripePaymentResponse = MutableStateFlow<StripePaymentResponse?>(null)
    val stripePaymentSheet = _stripePaymentResponse
        .mapLatest { it?.paymentSheet }
        .toUninitializedObservable(coroutineScope)

    private val _isLoadingPaymentOptions = MutableStateFlow(false)
    val isLoadingPaymentOptions = _isLoadingPaymentOptions
        .toInitializedObservable(false, coroutineScope)
    private val loadingPaymentOptionsText = Strings.buttonLoading

    private val _hasLoadedPaymentOptions =
        MutableStateFlow(false)
    val hasLoadedPaymentOptions = _hasLoadedPaymentOptions.toInitializedObservable(false, coroutineScope)

    /**
     * True only while neither loading nor loaded. For example, false and false gives true, and
     * after a successful fetch loaded becomes true, so the button stays disabled until
     * resetPaymentSetup clears both flags.
     */
    private val _isSetupButtonEnabled: Flow<Boolean> = (
            _isLoadingPaymentOptions.combine(
                _hasLoadedPaymentOptions,
            ) { isLoading, isLoaded ->
                !isLoading && !isLoaded
            })

    /**
     * setupStripeNativePayment checks this observable's current value as a guard, so native setup
     * does nothing until the combined flow has emitted true; the initial false counts as disabled.
     */
    val isSetupButtonEnabled =
        _isSetupButtonEnabled.toInitializedObservable(false, coroutineScope)

    /**
     * Stays null until loggedInUser emits; both onSetupPressed and observePaymentSetupRequirements
     * treat null as not ready.
     */
    private val userId = userAuthService.loggedInUser.mapLatest { it.uid }
        .toInitializedObservable(null, coroutineScope)

    /**
     * Null until the configuration flow emits, which onSetupPressed treats the same as a missing
     * user id.
     */
    private val merchantPaymentConfig =
        paymentConfigurationsService.configurationForMerchant(appVariant.merchant)
            .toInitializedObservable(null, coroutineScope)

    /**
     * Pairs the merchant with its display name each time the name flow emits; it has no value
     * before the first emission.
     */
    val merchantStripeConfig = merchantsService.displayName(appVariant.merchant).mapLatest {
        MerchantStripeConfig(appVariant.merchant, it)
    }.toUninitializedObservable(coroutineScope)

    val isChatButtonVisible = appVariant.isChatEnabled

    val imageLayers = listOf(
        Images.bikeBlob1.tinted(colors.primary),
        Images.bikeBlob2.tinted(colors.primary),
        Images.bikeBlob3.tinted(colors.primary),
        Images.bikeBlob4.tinted(colors.primary),
        Images.bikeParts1.tinted(colors.primary),
        Images.bikeParts2a.tinted(colors.primary),
        Images.bikeParts2b.tinted(colors.black),
        Images.bikeParts3.tinted(colors.black),
        Images.bikeParts4.tinted(colors.black),
    )

    val title = subscriptionPlansService.subscriptionPlanById(selectedSubPlanId)
        .mapLatest { subPlan -> subPlan.name }
        .toInitializedObservable("", coroutineScope)

    /**
     * isPeriodic.first() suspends inside mapLatest until the plan's periodic flag emits, and a
     * newer plan emission cancels that wait. The result picks one of two target string keys.
     */
    val text = subscriptionPlansService.subscriptionPlanById(selectedSubPlanId)
        .mapLatest { subPlan ->
            if (subPlan.isPeriodic.first()) targetStrings.targetString(
                "payment_setup_periodic_text",
            )
            else targetStrings.targetString("payment_setup_pay_as_you_go_text")
        }
        .toInitializedObservable("", coroutineScope)

    /**
     * Follows the loading flag, so the button shows the loading text while the Stripe
     * configuration request is in flight.
     */
    val setupButtonTitle = _isLoadingPaymentOptions.asStateFlow()
        .mapLatest {
            if (it) loadingPaymentOptionsText
            else Strings.paymentSetupButton
        }
        .toInitializedObservable(Strings.paymentSetupButton, coroutineScope)
    val laterButtonTitle = Strings.paymentSetupLaterButton

    /**
     * Clearing the response makes stripePaymentSheet emit null, so the view no longer holds a
     * sheet from an earlier attempt.
     */
    private fun cancelSetup() {
        debug("Cancel PaymentSetup observable and last value")
        _stripePaymentResponse.value = null
        setupJob?.cancel()
        setupJob = null
    }

    /**
     * Both branches call cancelSetup first so that an earlier waiting observer cannot also start a
     * setup. When id and config are already present, setup runs at once; otherwise a waiting
     * observer is stored in setupJob.
     */
    fun onSetupPressed() {
        val userId = userId.current
        val merchantPaymentConfig = merchantPaymentConfig.current
        if (userId != null && merchantPaymentConfig != null) {
            debug("onSetupPressed($userId), ready to setup payment with config")
            cancelSetup()
            coroutineScope.launch {
                setupPayment(userId, merchantPaymentConfig)
            }
        } else {
            debug("onSetupPressed($userId), NOT ready to setup payment, wait for id/config")
            cancelSetup()
            setupJob = observePaymentSetupRequirements()
        }
    }

    /**
     * combine yields a pair only when both values are non-null; distinctUntilChanged stops the
     * same pair from starting setup twice, and filterNotNull drops the not-ready emissions.
     * Collection keeps running, so a later change of user id or config runs setupPayment again
     * until cancelSetup cancels the job.
     */
    private fun observePaymentSetupRequirements(): Job {
        return coroutineScope.launch {
            userId.flow
                .combine(merchantPaymentConfig.flow) { userId, merchantPaymentConfig ->
                    if (userId != null && merchantPaymentConfig != null) {
                        userId to merchantPaymentConfig
                    } else null
                }
                .distinctUntilChanged()
                .filterNotNull()
                .collect { (userId, merchantPaymentConfig) ->
                    setupPayment(userId, merchantPaymentConfig)
                }
        }

    }

    /**
     * Any waiting setup is cancelled before leaving, so it cannot start a payment after the screen
     * is gone.
     */
    fun onLaterPressed() {
        cancelSetup()
        navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    fun onClosePressed() {
        cancelSetup()
        navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    fun onChatPressed() = navigator.showChat()

    /**
     * If the URL flow completes without emitting, firstOrNull returns null and no browser opens.
     */
    private suspend fun setupExternalPayment() {
        val urlString = paymentService.setupURL(selectedSubPlanId).firstOrNull() ?: return
        externalAppService.openBrowser(urlString)
    }

    private suspend fun setupStripeNativePayment(userId: String) {
        // While the flags are loading or loaded, the button counts as disabled, so a second press
        // during a request or after a successful fetch does nothing.
        if (isSetupButtonEnabled.current != true) return // Disabled
        _isLoadingPaymentOptions.value = true

        when (val responseResult = api.getStripeConfiguration(
            appVariant.merchant,
            userId,
            selectedSubPlanId,
            resetPayment,
        )) {
            is ApiResponse.Success -> {
                // The flags are updated before the response is published, so the button is already
                // disabled when the sheet appears.
                paymentOptionsLoaded()

                _stripePaymentResponse.value = responseResult.body
            }

            is ApiResponse.Error -> {
                // Both flags are reset so the button is enabled again for a retry, and any earlier
                // sheet is dropped.
                resetPaymentSetup()

                val (title, body) = responseResult.apiResponseErrorToDialogText()
                val okAction = Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE)

                alertBuilder.buildAlert(coroutineScope) {
                    setTitle(title)
                    setMessage(body)
                    addActions(
                        okAction,
                    )
                }.show(false)
            }
        }
    }

    private suspend fun paymentOptionsLoaded() {
        _isLoadingPaymentOptions.value = false
        _hasLoadedPaymentOptions.value = true
    }

    private suspend fun resetPaymentSetup() {
        _isLoadingPaymentOptions.value = false
        _hasLoadedPaymentOptions.value = false
        _stripePaymentResponse.value = null
    }

    /**
     * The branch follows the provider: only Stripe with isNativePayment exactly true fetches a
     * native sheet, so null or false opens the external URL, as do Mollie and Buckaroo.
     */
    internal suspend fun setupPayment(
        userId: String,
        merchantPaymentConfig: MerchantPaymentConfiguration,
    ) {
        when (merchantPaymentConfig.provider) {
            PaymentProvider.STRIPE -> {
                if (merchantPaymentConfig.isNativePayment == true) setupStripeNativePayment(
                    userId,
                )
                else setupExternalPayment()
            }

            PaymentProvider.MOLLIE,
            PaymentProvider.BUCKAROO,
            -> setupExternalPayment()
        }

    }

    /**
     * resetPaymentSetup already nulls the response, and cancelSetup also stops any waiting
     * observer so setup cannot restart after navigation.
     */
    private suspend fun setupFinished(afterSetupRoutingState: HomeRoutingNavigator.RoutingState) {
        resetPaymentSetup()
        cancelSetup()
        debug("Navigate away from setup screen: ${afterSetupRoutingState.route}")
        navigator.navigate(afterSetupRoutingState)
    }

    /**
     * The destination is chosen before the backend call. When resetPayment is false and the result
     * is Success, it goes to PendingPayment. In every other case it goes to the previous
     * ParkingSpot if that was the prior state, otherwise Root; for example, resetPayment true with
     * Success returns to the parking spot.
     */
    fun handlePaymentSheetResult(paymentResult: StripePaymentResult) {
        val afterSetupRoutingState = if (!resetPayment) {
            when (paymentResult) {
                is StripePaymentResult.Success -> HomeRoutingNavigator.RoutingState.PendingPayment
                StripePaymentResult.Canceled,
                is StripePaymentResult.Failure,
                -> {
                    // Back to the previous parking spot, otherwise to the root screen
                    navigator.previousRoutingState.value as? HomeRoutingNavigator.RoutingState.ParkingSpot
                        ?: HomeRoutingNavigator.RoutingState.Root
                }
            }
        } else {
            // Back to the previous parking spot, otherwise to the root screen
            navigator.previousRoutingState.value as? HomeRoutingNavigator.RoutingState.ParkingSpot
                ?: HomeRoutingNavigator.RoutingState.Root
        }

        when (paymentResult) {
            StripePaymentResult.Success -> {
                debug("Payment attempted successfully")
                coroutineScope.launch {
                    // The response is read inside the coroutine before setupFinished clears it, so
                    // the backend gets the same response the sheet was built from.
                    val paymentResponse = _stripePaymentResponse.value
                    if (paymentResponse != null) {
                        api.notifyPaymentAttempt(
                            paymentResponse,
                            appVariant.merchant,
                            userId.current!!,
                            selectedSubPlanId,
                        )
                        debug("Payment attempted successfully: Notified Backend")
                    } else warn("Missing payment-sheet response: Cannot notify Backend of Payment attempted successfully!")

                    // Navigation waits until the notify call returns, and it also happens when no
                    // response was held.
                    setupFinished(afterSetupRoutingState)
                }
            }

            is StripePaymentResult.Failure, StripePaymentResult.Canceled -> {
                debug("Payment canceled (reason: $paymentResult)")
                coroutineScope.launch {
                    val paymentResponse = _stripePaymentResponse.value
                    if (paymentResponse != null) {
                        api.cancelPaymentAttempt(
                            paymentResponse,
                            appVariant.merchant,
                            userId.current!!,
                            selectedSubPlanId,
                        )
                        debug("Payment canceled from app: Notified Backend")
                    } else warn("Missing payment-sheet response: Cannot notify Backend of Payment canceled!")
                    // As in the success branch, the screen is left only after the cancel call has
                    // returned, or at once when there was no response to report.
                    setupFinished(afterSetupRoutingState)
                }
            }
        }
    }

}
