package bike.x.shared.models.data

import bike.x.shared.models.BikeType
import bike.x.shared.service.LocksService

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A class that contains all information about a [BikeData], and drives the bike's lock.
 * @property data the [BikeData] that is represented by this class
 */
class Bike(
    val data: BikeData
) : KoinComponent {
    private val locksService: LocksService by inject()

    /**
     * Throws on construction if data has no documentID.
     */
    val uid = data.documentID!!
    val type = BikeType(data.type)
    val parkingSpotId = data.parkingSpot?.id

    /**
     * The bike's lock, again on each change of its document; null when the bike has no lock or the
     * lock document is missing.
     */
    val lock: Flow<Lock?> = data.lock?.let { locksService.lockByRef(it) } ?: flowOf(null)

    /**
     * Connects to the lock's device; without a lock nothing happens.
     */
    suspend fun connect() {
        lock.first()?.connect()
    }

    suspend fun lock() {
        lock.first()?.lock()
    }

    suspend fun unlock() {
        lock.first()?.unlock()
    }
}

/**
 * The number of bikes of [bikeType].
 */
fun List<Bike>.countType(bikeType: BikeType): Int = count { it.type == bikeType }
