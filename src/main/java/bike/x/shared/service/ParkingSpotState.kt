/*
 * A closed set of cases: a parking spot in range carrying it, none in range, or no GPS signal.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot

sealed class ParkingSpotState {
    data class ParkingSpotInRange(val parkingSpot: ParkingSpot) : ParkingSpotState()
    object NoParkingSpotInRange : ParkingSpotState()
    object NoGpsSignal : ParkingSpotState()
}
