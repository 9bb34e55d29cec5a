// Stand-in for the kaluga library (com.dranoren.kaluga): a device location, known (a fix with its
// coordinates and time) or unknown.
package com.dranoren.kaluga.location

import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import com.dranoren.kaluga.base.utils.KalugaDate

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest

import kotlin.time.Duration

sealed class Location {

    /**
     * No fix can be had, for instance because the location permission is not granted.
     */
    object Unknown : Location()

    /**
     * A fix: WGS84 coordinates in degrees, taken at [time].
     */
    data class KnownLocation(val latitude: Double, val longitude: Double, val time: KalugaDate) : Location()
}

val Location.known: Location.KnownLocation? get() = this as? Location.KnownLocation

/**
 * Each known location while it is younger than [maxAge], then null once it has aged past it; an
 * unknown location gives null.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun Flow<Location>.known(maxAge: Duration): Flow<Location.KnownLocation?> = transformLatest { location ->
    val known = location.known
    val remaining = known?.let {
        maxAge.inWholeMilliseconds - (DefaultKalugaDate.now().millisecondSinceEpoch - it.time.millisecondSinceEpoch)
    } ?: 0
    if (known != null && remaining > 0) {
        emit(known)
        delay(remaining)
    }
    emit(null)
}
