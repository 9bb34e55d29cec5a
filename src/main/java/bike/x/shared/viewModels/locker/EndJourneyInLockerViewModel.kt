/*
 * Runs the on-screen steps for dropping a bike off into a locker. A repo keyed by journey, parking
 * spot and bike emits request states, and each state is mapped to a step view with a title, a
 * body, an optional image and an optional button. The mapped views are held in a StateFlow that
 * starts eagerly in the view model's scope with a selecting-locker default, then exposed as an
 * initialized observable. Step buttons call the repo's next() to move on, the repo is initialized
 * on every resume, and the Finish state navigates to the active-journey route.
 */
package bike.x.shared.viewModels.locker

import bike.x.shared.models.Strings
import bike.x.shared.models.locker.LockerStepView
import bike.x.shared.models.states.DropOffBikeFromLockerRequestState
import bike.x.shared.models.states.DropOffBikeFromLockerRequestStateRepo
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

class EndJourneyInLockerViewModel(
    journeyId: String,
    val parkingSpotId: String,
    bikeId: String,
    alertBuilder: BaseAlertPresenter.Builder,
    hudBuilder: BaseHUD.Builder,
    navigator: HomeRoutingNavigator,
) : BaseJourneyFromLockerViewModel(
    parkingSpotId,
    alertBuilder,
    hudBuilder,
    navigator,
),
    KoinComponent {

    /**
     * The repo is resolved lazily through Koin with journey, parking spot and bike as parameters
     * in that order. The property initializer below reads it during construction, so it is in fact
     * created then.
     */
    private val dropOffBikeFromLockerRequestStateRepo by inject<DropOffBikeFromLockerRequestStateRepo> { parametersOf(journeyId, parkingSpotId, bikeId) }

    /**
     * This serves both as the StateFlow's starting value and as the view for SelectingLocker, so
     * the first emission in that state shows no visible change.
     */
    private val defaultState = LockerStepView.AutomaticStepView(
        Strings.lockerDropOffSelectingLockerTitle,
        Strings.lockerDropOffSelectingLockerBody,
        null,
    )

    /**
     * mapLatest cancels a mapping still in progress when a newer state arrives, so a slow
     * suspending locker-name lookup for an old state is dropped. Eagerly starts collection at
     * once, even before any observer subscribes.
     */
    private val _state: StateFlow<LockerStepView> = dropOffBikeFromLockerRequestStateRepo.mapLatest { state ->
        toStepView(state)
    }.stateIn(coroutineScope, SharingStarted.Eagerly, defaultState)

    val state: FlowInitializedObservable<LockerStepView> = _state.toInitializedObservable(defaultState, coroutineScope)

    init {
        observeRequest(dropOffBikeFromLockerRequestStateRepo)
    }

    override fun onResume(scope: CoroutineScope) {
        super.onResume(scope)
        // This runs after the base class's resume work, and it runs again on every resume, not
        // only the first.
        dropOffBikeFromLockerRequestStateRepo.initRepo()
    }

    /**
     * The when is exhaustive over the request states. It suspends because some branches look up
     * the locker name for the parking spot.
     */
    private suspend fun toStepView(state: DropOffBikeFromLockerRequestState): LockerStepView {
        return when (state) {
            DropOffBikeFromLockerRequestState.SelectingLocker -> defaultState
            is DropOffBikeFromLockerRequestState.LockerSelected -> {
                LockerStepView.AutomaticStepView(
                    Strings.lockerDropOffOpeningLockerTitle.format(getLockerName(state.lockerId, parkingSpotId)),
                    Strings.lockerDropOffOpeningLockerBody,
                    null,
                )
            }
            is DropOffBikeFromLockerRequestState.LockerOpened -> {
                // The name is fetched once and used in both the title and the body, which avoids a
                // second suspending lookup.
                val lockerName = getLockerName(state.lockerId, parkingSpotId)
                LockerStepView.ManualStepView(
                    Strings.lockerDropOffLockerOpenedTitle.format(lockerName),
                    Strings.lockerDropOffLockerOpenedBody.format(lockerName),
                    null,
                    nextStepButton(),
                )
            }
            is DropOffBikeFromLockerRequestState.CloseLock -> {
                LockerStepView.AutomaticStepView(
                    Strings.lockerDropOffCloseLockTitle,
                    Strings.lockerDropOffCloseLockBody,
                    null,
                )
            }
            is DropOffBikeFromLockerRequestState.PutBikeIntoLocker -> {
                LockerStepView.ManualStepView(
                    Strings.lockerDropOffPutInLockerTitle,
                    Strings.lockerDropOffPutInLockerBody,
                    Images.placeBike,
                    nextStepButton(),
                )
            }
            is DropOffBikeFromLockerRequestState.CloseLocker -> {
                LockerStepView.ManualStepView(
                    Strings.lockerDropOffCloseLockerTitle,
                    Strings.lockerDropOffCloseLockerBody,
                    Images.closeLocker,
                    finishStepButton(),
                )
            }
            is DropOffBikeFromLockerRequestState.FoldBike -> {
                LockerStepView.ManualStepView(
                    Strings.lockerDropOffFoldBikeTitle,
                    Strings.lockerDropOffFoldBikeBody,
                    Images.foldBike,
                    nextStepButton(),
                )
            }
            is DropOffBikeFromLockerRequestState.PlugBike -> {
                LockerStepView.ManualStepView(
                    Strings.lockerDropOffPlugTitle,
                    Strings.lockerDropOffPlugBody,
                    Images.placeCharger,
                    nextStepButton(),
                )
            }
            is DropOffBikeFromLockerRequestState.EndJourney -> {
                LockerStepView.AutomaticStepView(
                    Strings.lockerDropOffFinishingTitle,
                    Strings.lockerDropOffFinishingBody,
                    null,
                )
            }
            // Navigation happens here as a side effect of mapping, so it fires each time a Finish
            // state is mapped. A finishing view is still returned so the screen has content until
            // the route changes.
            DropOffBikeFromLockerRequestState.Finish -> {
                navigator.navigate(HomeRoutingNavigator.RoutingState.ActiveJourney)
                LockerStepView.AutomaticStepView(
                    Strings.lockerDropOffFinishingTitle,
                    Strings.lockerDropOffFinishingBody,
                    null,
                )
            }
        }
    }

    /**
     * Each call builds a new button whose action advances the repo one step. The text colour comes
     * from the base view model.
     */
    private fun nextStepButton(): ButtonView = ButtonView(
        title = Strings.next,
        textColor = textColor,
        backgroundColor = colors.onPrimary,
    ) {
        dropOffBikeFromLockerRequestStateRepo.next()
    }

    /**
     * This behaves the same as nextStepButton and differs only in its title, which is used for the
     * last manual step, closing the locker.
     */
    private fun finishStepButton(): ButtonView = ButtonView(
        title = Strings.finish,
        textColor = textColor,
        backgroundColor = colors.onPrimary,
    ) {
        dropOffBikeFromLockerRequestStateRepo.next()
    }
}
