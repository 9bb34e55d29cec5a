/*
 * Holds the journey, parking spot and bike identifiers for a locker drop-off.
 */
package bike.x.shared.models.view.locker

data class DropOffLockerState(val journeyId: String, val parkingSpotId: String, val bikeId: String)
