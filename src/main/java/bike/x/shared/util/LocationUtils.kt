/*
 * Converts a known location to a Firestore GeoPoint and measures the distance between them with
 * the haversine formula on a sphere of mean Earth radius.
 */
package bike.x.shared.util

import com.dranoren.kaluga.location.Location
import dev.gitlive.firebase.firestore.GeoPoint
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

private const val EARTH_RADIUS_METERS = 6_371_000.0

/**
 * The great-circle distance in metres to [point].
 */
fun Location.KnownLocation.distanceTo(point: GeoPoint): Double {
    val latitude1 = Math.toRadians(latitude)
    val latitude2 = Math.toRadians(point.latitude)
    val deltaLatitude = latitude2 - latitude1
    val deltaLongitude = Math.toRadians(point.longitude - longitude)
    // Example: points one degree of latitude apart give about 111,195 metres.
    val a = sin(deltaLatitude / 2).pow(2) + cos(latitude1) * cos(latitude2) * sin(deltaLongitude / 2).pow(2)
    return 2 * EARTH_RADIUS_METERS * asin(sqrt(a))
}

fun Location.KnownLocation.toGeoPoint(): GeoPoint = GeoPoint(latitude, longitude)
