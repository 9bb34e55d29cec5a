package bike.x.shared.service

import bike.x.shared.models.data.Bike

import kotlinx.coroutines.flow.Flow

interface BikesService {
    /**
     * Null while the bike is missing or unreadable.
     */
    fun bikeById(bikeId: String): Flow<Bike?>

    /**
     * The active bikes whose parking spot is this one.
     */
    fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>>
}
