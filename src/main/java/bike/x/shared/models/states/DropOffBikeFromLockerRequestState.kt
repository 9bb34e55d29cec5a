/*
 * Models a bike drop-off at a locker as a sealed set of KalugaState states, where each state from
 * LockerOpened onward exposes one method that yields the next state, fixing the order
 * LockerOpened, CloseLock, FoldBike, PutBikeIntoLocker, PlugBike, CloseLocker, EndJourney, Finish.
 * SelectingLocker and LockerSelected declare no transition methods.
 */
package bike.x.shared.models.states

import com.dranoren.kaluga.base.state.KalugaState

sealed class DropOffBikeFromLockerRequestState : KalugaState {
    object SelectingLocker : DropOffBikeFromLockerRequestState()
    data class LockerSelected(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState()
    data class LockerOpened(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        /**
         * The returned suspend lambda builds the next state only when invoked, copying bikeId and
         * lockerId forward so every step names the same bike and locker.
         */
        fun closeLock(): suspend () -> CloseLock = { CloseLock(bikeId, lockerId) }
    }
    data class CloseLock(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        fun fold(): suspend () -> FoldBike = { FoldBike(bikeId, lockerId) }
    }
    data class FoldBike(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        fun putBikeIntoLocker(): suspend () -> PutBikeIntoLocker = { PutBikeIntoLocker(bikeId, lockerId) }
    }
    data class PutBikeIntoLocker(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        fun plug(): suspend () -> PlugBike = { PlugBike(bikeId, lockerId) }
    }
    data class PlugBike(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        fun closeLocker(): suspend () -> CloseLocker = { CloseLocker(bikeId, lockerId) }
    }
    data class CloseLocker(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        fun endJourney(): suspend () -> EndJourney = { EndJourney(bikeId, lockerId) }
    }
    data class EndJourney(val bikeId: String, val lockerId: String) : DropOffBikeFromLockerRequestState() {
        /**
         * Finish is a singleton object, so bikeId and lockerId are not carried into the final
         * state.
         */
        fun finish(): suspend () -> Finish = { Finish }
    }
    object Finish : DropOffBikeFromLockerRequestState()
}
