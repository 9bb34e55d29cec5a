/*
 * Declares locker operations: streams of lockers and of drop-off or pick-up requests found by id,
 * Firestore reference or user, plus suspending calls that create a request and return its
 * Firestore document reference.
 */
package bike.x.shared.service.locker

import bike.x.shared.models.locker.DropOffBikeRequest
import bike.x.shared.models.locker.Locker
import bike.x.shared.models.locker.PickupBikeRequest
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface LockerService {
    fun lockerById(lockerId: String, parkingSpotId: String): Flow<Locker>
    fun lockerByRef(lockerReference: DocumentReference): Flow<Locker>
    fun dropOffBikeRequestByRef(dropOffBikeRequest: DocumentReference): Flow<DropOffBikeRequest>
    /**
     * Both user-based lookups emit nullable values, so a user with no request at that parking spot
     * can come through as null.
     */
    fun dropOffBikeRequestByUserRef(userRef: DocumentReference, parkingSpotId: String): Flow<DropOffBikeRequest?>
    fun pickUpBikeRequestByRef(pickupBikeRequest: DocumentReference): Flow<PickupBikeRequest>
    fun pickUpBikeRequestByUserRef(userRef: DocumentReference, parkingSpotId: String): Flow<PickupBikeRequest?>
    suspend fun createPickUpRequest(
        user: DocumentReference,
        parkingSpotId: String
    ): DocumentReference
    suspend fun createDropOffRequest(
        user: DocumentReference,
        parkingSpotId: String,
        bikeId: String
    ): DocumentReference
}
