package bike.x.shared.models.data

import bike.x.shared.models.BikeType

/**
 * A reservation of a bike of one type at a parking spot.
 */
class Reservation(data: ReservationData) {
    val parkingSpotReference = data.parkingSpot
    val bikeType = BikeType(data.bikeType)
}
