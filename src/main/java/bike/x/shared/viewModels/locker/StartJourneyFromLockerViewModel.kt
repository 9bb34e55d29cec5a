/*
 * Drives the step-by-step screen for picking up a bike from a locker at one parking spot. A repo
 * resolved for that spot emits pick-up states, and each state is mapped to a step view. Automatic
 * steps have no button; manual steps carry a button that calls next() on the repo. The mapped
 * steps are held in a StateFlow that starts eagerly and are exposed to the UI as an initialized
 * observable. The repo is also given to the base class's observeRequest at construction, and
 * initRepo is called on each resume.
 */
package bike.x.shared.viewModels.locker

import bike.x.shared.models.Strings
import bike.x.shared.models.locker.LockerStepView
import bike.x.shared.models.states.PickUpBikeFromLockerRequestState
import bike.x.shared.models.states.PickUpBikeFromLockerRequestStateRepo
import bike.x.shared.models.view.ButtonView
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.resources.Images

import com.dranoren.kaluga.alerts.BaseAlertPresenter
import com.dranoren.kaluga.architecture.observable.FlowInitializedObservable
import com.dranoren.kaluga.architecture.observable.toInitializedObservable
import com.dranoren.kaluga.base.text.format
import com.dranoren.kaluga.hud.BaseHUD

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

open class StartJourneyFromLockerViewModel(val parkingSpotId: String, alertBuilder: BaseAlertPresenter.Builder, hudBuilder: BaseHUD.Builder, navigator: HomeRoutingNavigator) : BaseJourneyFromLockerViewModel(parkingSpotId, alertBuilder, hudBuilder, navigator), KoinComponent {

    /**
     * Koin passes parkingSpotId as the injection parameter. Because by inject is lazy, resolution
     * happens on first access, which is the _step initializer during construction.
     */
    private val openLockerRequestStateRepo: PickUpBikeFromLockerRequestStateRepo by inject { parametersOf(parkingSpotId) }

    /**
     * Serves as the flow's initial value before the repo emits, and as the step for
     * SelectingLocker.
     */
    private val defaultState = LockerStepView.AutomaticStepView(Strings.lockerPickUpSelectingLockerTitle, Strings.lockerPickUpSelectingLockerBody, null)

    /**
     * mapLatest cancels a mapping still in progress, such as a pending locker-name lookup, when a
     * newer state arrives, so an older state's step cannot replace a later one. Eagerly starts
     * collecting in coroutineScope right away instead of waiting for a subscriber.
     */
    private val _step: StateFlow<LockerStepView> = openLockerRequestStateRepo.mapLatest { state -> state.toStepView() }
        .stateIn(coroutineScope, SharingStarted.Eagerly, defaultState)

    /**
     * Both _step and this observable start from defaultState, so the UI always has a step to show.
     */
    val state: FlowInitializedObservable<LockerStepView> = _step.toInitializedObservable(defaultState, coroutineScope)

    init {
        observeRequest(openLockerRequestStateRepo)
    }

    // Maps each pick-up state to the step shown to the user; locker names are resolved asynchronously
    private suspend fun PickUpBikeFromLockerRequestState.toStepView(): LockerStepView {
        return when (this) {
            PickUpBikeFromLockerRequestState.SelectingLocker -> defaultState
            is PickUpBikeFromLockerRequestState.LockerSelected -> {
                // The suspend lookup finishes before the view is built, so the title shows the
                // resolved name instead of the raw lockerId.
                val lockerName = getLockerName(lockerId, parkingSpotId)
                LockerStepView.AutomaticStepView(Strings.lockerPickUpOpeningLockerTitle.format(lockerName), Strings.lockerPickUpOpeningLockerBody, null)
            }
            is PickUpBikeFromLockerRequestState.OpeningLock -> {
                LockerStepView.AutomaticStepView(Strings.lockerPickUpOpeningLockTitle, Strings.lockerPickUpOpeningLockBody, null)
            }
            is PickUpBikeFromLockerRequestState.LockerOpened -> {
                val lockerName = getLockerName(lockerId, parkingSpotId)
                // From here on the user must confirm each physical action with a button.
                LockerStepView.ManualStepView(Strings.lockerPickUpLockerOpenedTitle.format(lockerName), Strings.lockerPickUpLockerOpenedBody, null, nextStepButton())
            }
            is PickUpBikeFromLockerRequestState.UnplugBikeFromLocker -> {
                LockerStepView.ManualStepView(Strings.lockerPickUpUnplugTitle, Strings.lockerPickUpUnplugBody, Images.removeCharger, nextStepButton())
            }
            is PickUpBikeFromLockerRequestState.RemoveBikeFromLocker -> {
                LockerStepView.ManualStepView(Strings.lockerPickUpRemoveFromLockerTitle, Strings.lockerPickUpRemoveFromLockerBody, Images.removeBike, nextStepButton())
            }
            is PickUpBikeFromLockerRequestState.UnfoldBikeFromLocker -> {
                LockerStepView.ManualStepView(Strings.lockerPickUpUnfoldTitle, Strings.lockerPickUpUnfoldBody, Images.unfoldBike, nextStepButton())
            }
            is PickUpBikeFromLockerRequestState.CloseLocker -> {
                LockerStepView.ManualStepView(Strings.lockerPickUpCloseLockerTitle, Strings.lockerPickUpCloseLockerBody, Images.closeLocker, finishStepButton())
            }
            is PickUpBikeFromLockerRequestState.StartJourney -> {
                LockerStepView.AutomaticStepView(Strings.lockerPickUpStartingTitle, Strings.lockerPickUpStartingBody, null)
            }
        }
    }

    /**
     * Each button builds a new closure over the repo, and a tap advances the state flow through
     * next().
     */
    private fun nextStepButton(): ButtonView {
        return ButtonView(title = Strings.next, textColor = textColor, backgroundColor = colors.onPrimary) {
            openLockerRequestStateRepo.next()
        }
    }

    /**
     * Does the same as nextStepButton and differs only in its label, which marks the last manual
     * step.
     */
    private fun finishStepButton(): ButtonView {
        return ButtonView(title = Strings.finish, textColor = textColor, backgroundColor = colors.onPrimary) {
            openLockerRequestStateRepo.next()
        }
    }

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        // Runs after the base resume on every onResume, not only the first.
        openLockerRequestStateRepo.initRepo()
    }
}
