/*
 * Models picking up a bike from a locker as a sealed set of KalugaState values. From LockerOpened
 * on, each state offers one method returning a suspend function that builds the next state:
 * OpeningLock, UnplugBikeFromLocker, RemoveBikeFromLocker, UnfoldBikeFromLocker, CloseLocker,
 * StartJourney. Every step passes bikeId and lockerId through unchanged.
 */
package bike.x.shared.models.states

import com.dranoren.kaluga.base.state.KalugaState

sealed class PickUpBikeFromLockerRequestState : KalugaState {
    /**
     * Holds no ids and, like LockerSelected, offers no transition method.
     */
    object SelectingLocker : PickUpBikeFromLockerRequestState()

    data class LockerSelected(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState()

    data class OpeningLock(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        /**
         * The returned lambda builds nothing until invoked, so a caller can hold the transition
         * and run it later.
         */
        fun unplug(): suspend () -> UnplugBikeFromLocker = { UnplugBikeFromLocker(bikeId, lockerId) }
    }

    data class LockerOpened(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        fun openingLock(): suspend () -> OpeningLock = { OpeningLock(bikeId, lockerId) }
    }

    data class UnplugBikeFromLocker(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        fun remove(): suspend () -> RemoveBikeFromLocker = { RemoveBikeFromLocker(bikeId, lockerId) }
    }

    data class RemoveBikeFromLocker(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        fun unfold(): suspend () -> UnfoldBikeFromLocker = { UnfoldBikeFromLocker(bikeId, lockerId) }
    }

    data class UnfoldBikeFromLocker(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        fun closeLocker(): suspend () -> CloseLocker = { CloseLocker(bikeId, lockerId) }
    }

    data class CloseLocker(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState() {
        fun startJourney(): suspend () -> StartJourney = { StartJourney(bikeId, lockerId) }
    }

    /**
     * Ends the chain, since no transition method leaves it.
     */
    data class StartJourney(val bikeId: String, val lockerId: String) : PickUpBikeFromLockerRequestState()
}
