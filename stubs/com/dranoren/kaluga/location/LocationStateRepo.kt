// Stand-in for the kaluga library (com.dranoren.kaluga): the device location as a flow, from the GPS
// stand-in while the location permission is granted.
package com.dranoren.kaluga.location

import com.dranoren.kaluga.permissions.base.Permissions
import com.dranoren.kaluga.permissions.location.LocationPermission

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

abstract class BaseLocationManager {

    /**
     * @param minUpdateDistanceMeters a fix less than this far from the last one keeps the last
     * coordinates (with the new time).
     */
    class Settings(
        val locationPermission: LocationPermission,
        val permissions: Permissions,
        val minUpdateDistanceMeters: Float,
    )
}

class LocationStateRepo internal constructor(private val settings: BaseLocationManager.Settings) {

    /**
     * [Location.Unknown] while the permission is not granted, else each GPS fix.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    internal val locations: Flow<Location> = settings.permissions.granted(settings.locationPermission)
        .flatMapLatest { granted -> if (granted) fixes() else flowOf(Location.Unknown) }

    private fun fixes(): Flow<Location.KnownLocation> = flow {
        var last: Location.KnownLocation? = null
        Gps.reports().collect { fix ->
            val kept = last?.takeIf { distanceMeters(it, fix) < settings.minUpdateDistanceMeters }
            val next = kept?.copy(time = fix.time) ?: fix
            last = next
            emit(next)
        }
    }

    private fun distanceMeters(from: Location.KnownLocation, to: Location.KnownLocation): Float {
        val result = FloatArray(1)
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0]
    }
}

class LocationStateRepoBuilder {

    /**
     * A repo whose settings [settingsBuilder] makes from [locationPermission] and the app's
     * permissions.
     */
    fun create(
        locationPermission: LocationPermission,
        settingsBuilder: (LocationPermission, Permissions) -> BaseLocationManager.Settings,
    ): LocationStateRepo = LocationStateRepo(settingsBuilder(locationPermission, Permissions()))
}

fun LocationStateRepo.location(): Flow<Location> = locations
