package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import kotlinx.coroutines.flow.Flow

interface ParkingSpotsService {
    /**
     * Emits nothing while the parking spot is missing or cannot be read.
     */
    fun parkingSpot(parkingSpotId: String): Flow<ParkingSpot>

    /**
     * The active parking spots a rider can use: all of them once signed in, else the public ones.
     */
    val parkingSpots: Flow<List<ParkingSpot>>

    /**
     * Whether any active parking spot is public, open to riders who have not signed in.
     */
    val hasPublicParkingSpots: Flow<Boolean>
}
