package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow

interface ReservationsService {
    /**
     * The signed-in user's active reservations at the parking spot; empty while signed out.
     */
    fun userReservationsAt(parkingSpotId: String): Flow<List<Reservation>>

    /**
     * Every active reservation at the parking spot.
     */
    fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>>

    /**
     * Reserves a bike of the type at the parking spot for the signed-in user.
     */
    suspend fun createReservation(parkingSpotId: String, bikeType: BikeType): PerformActionState<DocumentReference>
}
