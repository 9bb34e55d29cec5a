/*
 * A signed-in user's reservations come from the user model, filtered by spot; everyone's
 * reservations at a spot come from a Firestore query on the spot reference. Creating one takes the
 * first user from loggedInUser and writes into that user's Reservations category.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent

class ReservationsServiceImpl : ReservationsService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()
    private val userAuthService: UserAuthService by safeInject()

    /**
     * A reservation without a parking spot reference never matches, since its null id differs from
     * any spot id; signed out gives an empty list.
     */
    override fun userReservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        userAuthService.authUserState.forLoggedInUser(emptyList()) { user ->
            user.reservations.map { reservations -> reservations.filter { it.parkingSpotReference?.id == parkingSpotId } }
        }

    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        firestoreService.fetchCollectionSnapshot<ReservationData>(FirestoreService.Category.Reservations()) {
            // Matches by document reference, so the query compares the stored reference field, not
            // the spot's id string.
            it.where(FirestoreService.Field.PARKING_SPOT.value, FirestoreService.Category.ParkingSpots().document(parkingSpotId))
        }.map { reservations -> reservations.map { Reservation(it) } }

    override suspend fun createReservation(parkingSpotId: String, bikeType: BikeType): PerformActionState<DocumentReference> {
        val user = userAuthService.loggedInUser.first()
        val reservationData = ReservationData(
            parkingSpot = FirestoreService.Category.ParkingSpots().document(parkingSpotId),
            bikeType = bikeType.type,
            user = FirestoreService.Category.Users.document(user.uid),
        )
        return firestoreService.create(FirestoreService.Category.Reservations(user.uid), reservationData)
    }
}
