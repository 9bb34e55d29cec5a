// Stand-in for the device's GPS receiver (a device, not rebuilt): reports a position that a test, or
// the start command from its setting, sets. Read by the kaluga location stand-in.
package com.dranoren.kaluga.location

import com.dranoren.kaluga.base.utils.DefaultKalugaDate

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.transformLatest

import kotlin.time.Duration.Companion.seconds

/**
 * The position is set by [setPosition] (the start command takes it from the system property
 * [POSITION_PROPERTY], "latitude,longitude" in degrees). While it has a position the receiver
 * reports it every [REPORT_INTERVAL]; without one it reports nothing.
 */
object Gps {

    const val POSITION_PROPERTY = "kaluga.gps.position"

    private val REPORT_INTERVAL = 5.seconds

    private val position = MutableStateFlow<Pair<Double, Double>?>(null)

    fun setPosition(latitude: Double, longitude: Double) {
        position.value = latitude to longitude
    }

    /**
     * Loses the signal: reports stop, and the last one ages.
     */
    fun clearPosition() {
        position.value = null
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    internal fun reports(): Flow<Location.KnownLocation> = position.transformLatest { current ->
        val (latitude, longitude) = current ?: return@transformLatest
        while (true) {
            emit(Location.KnownLocation(latitude, longitude, DefaultKalugaDate.now()))
            delay(REPORT_INTERVAL)
        }
    }
}
