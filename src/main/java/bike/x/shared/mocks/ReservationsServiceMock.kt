package bike.x.shared.mocks

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Reservation
import bike.x.shared.models.data.ReservationData
import bike.x.shared.service.FirestoreService
import bike.x.shared.service.ReservationsService
import bike.x.shared.util.PerformActionState

import dev.gitlive.firebase.firestore.DocumentReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * Reservations held in memory, all of them the signed-in user's.
 */
class ReservationsServiceMock : ReservationsService {

    private val reservations = MutableStateFlow<List<ReservationData>>(emptyList())

    override fun userReservationsAt(parkingSpotId: String): Flow<List<Reservation>> = reservationsAt(parkingSpotId)

    override fun reservationsAt(parkingSpotId: String): Flow<List<Reservation>> =
        reservations.map { reservations -> reservations.filter { it.parkingSpot?.id == parkingSpotId }.map(::Reservation) }

    override suspend fun createReservation(parkingSpotId: String, bikeType: BikeType): PerformActionState<DocumentReference> {
        val reference = FirestoreService.Category.Reservations().document("mock-reservation-${reservations.value.size + 1}")
        reservations.value += ReservationData(
            documentID = reference.id,
            parkingSpot = FirestoreService.Category.ParkingSpots().document(parkingSpotId),
            bikeType = bikeType.type,
        )
        return PerformActionState.Success(reference)
    }
}
