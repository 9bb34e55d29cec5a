// Stand-in for the radio under the kaluga library (com.dranoren.kaluga), not part of the library's
// surface: the Bluetooth peripherals in range, which device stand-ins (package standin) add
// themselves to, and which of them are connected.
package com.dranoren.kaluga.bluetooth.device

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import java.util.UUID

/**
 * A device as the radio reaches it: what a device stand-in answers to the app's connection.
 */
interface Peripheral {
    val identifier: String

    /**
     * The app connected (true) or disconnected (false).
     */
    fun onConnectionChanged(connected: Boolean)

    /**
     * A write from the app to [characteristic]; suspends as long as the device takes, and gives
     * false when the device rejects it.
     */
    suspend fun onWrite(characteristic: UUID, value: ByteArray): Boolean

    /**
     * The value of [characteristic], the current one first and then each one the device notifies.
     */
    fun values(characteristic: UUID): Flow<ByteArray>
}

object Radio {

    private val inRange = MutableStateFlow<Map<String, Peripheral>>(emptyMap())

    internal val connected = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Puts [peripheral] in range, in place of one with the same identifier.
     */
    fun add(peripheral: Peripheral) {
        remove(peripheral.identifier)
        inRange.update { it + (peripheral.identifier to peripheral) }
    }

    /**
     * Takes the peripheral with [identifier] out of range, which drops its connection.
     */
    fun remove(identifier: String) {
        val peripheral = inRange.value[identifier] ?: return
        if (identifier in connected.value) {
            connected.update { it - identifier }
            peripheral.onConnectionChanged(false)
        }
        inRange.update { it - identifier }
    }

    internal fun peripheral(identifier: String): Flow<Peripheral?> =
        inRange.map { it[identifier] }.distinctUntilChanged()
}
