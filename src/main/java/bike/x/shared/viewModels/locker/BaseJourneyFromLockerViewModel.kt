package bike.x.shared.viewModels.locker

import bike.x.shared.models.AppVariant
import bike.x.shared.models.Strings
import bike.x.shared.models.states.BaseLockerRequestRepo
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Colors
import bike.x.shared.service.locker.LockerService

import com.dranoren.kaluga.alerts.Alert
import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.alerts.buildAlert
import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Base ViewModel to share common methods between journeys started from a locker.
 */
abstract class BaseJourneyFromLockerViewModel(
    parkingSpotId: String,
    val alertBuilder: BaseAlertPresenter.Builder,
    val hudBuilder: BaseHUD.Builder,
    val navigator: HomeRoutingNavigator
) : BaseLifecycleViewModel(alertBuilder, hudBuilder), KoinComponent {

    /**
     * The textColor initializer reads this during construction, so Colors must already be
     * registered in Koin before a subclass is built.
     */
    protected val colors: Colors by inject()

    /**
     * Reference to dependency injector for [AppVariant]
     */
    private val appVariant: AppVariant by inject()

    /**
     * Reference to dependency injector for [LockerService].
     */
    private val lockerService: LockerService by inject()

    /**
     * Color of texts in the screen.
     */
    protected val textColor = colors.onPrimary

    /**
     * Whether the chat is enabled or not.
     */
    val isChatEnabled = appVariant.isChatEnabled

    /**
     * Get the external id of the given locker, used as its name.
     */
    protected suspend fun getLockerName(lockerId: String, parkingSpotId: String): String {
        // first() suspends until the locker flow emits, then takes only that snapshot. It throws
        // NoSuchElementException if the flow completes without emitting.
        return lockerService.lockerById(lockerId, parkingSpotId)
            .first()
            .externalId
    }

    /**
     * Reports what fails in [repo]'s steps, such as a missing bike or lock, in an alert; the screen
     * keeps its step. The repo's request listener and lock session end with this view model.
     */
    protected fun observeRequest(repo: BaseLockerRequestRepo<*>) {
        coroutineScope.launch {
            repo.errors.collect { error ->
                alertBuilder.buildAlert(coroutineScope) {
                    setTitle(Strings.errorTitle)
                    setMessage(error.message)
                    addActions(Alert.Action(Strings.dialogButtonOk, Alert.Action.Style.POSITIVE))
                }.show()
            }
        }
        addCloseable { repo.cancel() }
    }

    /**
     * Handle "Back" button press by navigating to the root screen.
     */
    fun onBackPressed() {
        // This jumps to the root screen rather than popping a single screen.
        navigator.navigate(HomeRoutingNavigator.RoutingState.Root)
    }

    /**
     * Handle "Chat" button press by navigating to the chat screen.
     */
    fun onChatPressed() {
        navigator.showChat()
    }
}
