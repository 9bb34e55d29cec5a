// Stand-in for the device's GPS receiver (a device, not rebuilt): reports a position that a setting
// or a test sets. Read by the kaluga location stand-in.
package com.dranoren.kaluga.location

import com.dranoren.kaluga.base.utils.DefaultKalugaDate

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.transformLatest

import kotlin.time.Duration.Companion.seconds

/**
 * The position starts from the system property [POSITION_PROPERTY] ("latitude,longitude" in
 * degrees, e.g. `-Dkaluga.gps.position=52.3676,4.9041`) and is changed by [setPosition]. While it
 * has a position the receiver reports it every [REPORT_INTERVAL]; without one it reports nothing.
 */
object Gps {

    const val POSITION_PROPERTY = "kaluga.gps.position"

    val REPORT_INTERVAL = 5.seconds

    private val position = MutableStateFlow(System.getProperty(POSITION_PROPERTY)?.let(::parsePosition))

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

    private fun parsePosition(setting: String): Pair<Double, Double> {
        val parts = setting.split(',').map { it.trim().toDoubleOrNull() }
        val latitude = parts.first()
        val longitude = parts.getOrNull(1)
        require(parts.size == 2 && latitude != null && longitude != null) {
            "$POSITION_PROPERTY must be \"latitude,longitude\", not \"$setting\""
        }
        return latitude to longitude
    }
}
