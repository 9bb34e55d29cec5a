package bike.x.shared.models.data

import dev.gitlive.firebase.firestore.GeoPoint
import kotlinx.serialization.Serializable

/**
 * Where a parking spot lies: its point, the radius in metres within which a rider counts as
 * arrived, and the ids of the beacons placed there.
 */
@Serializable
data class LocationData(
    val geopoint: GeoPoint,
    val arrivalRadius: Double,
    val beaconIds: List<String>? = null,
)
