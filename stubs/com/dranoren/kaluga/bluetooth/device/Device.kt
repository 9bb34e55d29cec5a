// Stand-in for the kaluga library (com.dranoren.kaluga): a Bluetooth device found by the scanner,
// reached through the stand-in radio (Radio.kt). Connecting and writing take time.
package com.dranoren.kaluga.bluetooth.device

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

import java.util.UUID

/**
 * Any number of these may stand for one device; they share its connection.
 */
class Device internal constructor(private val peripheral: Peripheral) {

    private val identifier: String get() = peripheral.identifier

    val isConnected: Flow<Boolean> = Radio.connected.map { identifier in it }.distinctUntilChanged()

    /**
     * Connects unless connected already.
     */
    suspend fun connect() {
        if (isConnected.first()) return
        delay(CONNECT_MILLIS)
        Radio.connected.update { it + identifier }
        peripheral.onConnectionChanged(true)
    }

    suspend fun disconnect() {
        if (!isConnected.first()) return
        Radio.connected.update { it - identifier }
        peripheral.onConnectionChanged(false)
    }

    /**
     * Writes [value] to [characteristic]; false when not connected or when the device rejects it.
     */
    suspend fun write(characteristic: UUID, value: ByteArray): Boolean {
        if (!isConnected.first()) return false
        delay(WRITE_MILLIS)
        return peripheral.onWrite(characteristic, value)
    }

    /**
     * The values of [characteristic] while connected, the current one first; nothing while not.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun notifications(characteristic: UUID): Flow<ByteArray> =
        isConnected.flatMapLatest { connected -> if (connected) peripheral.values(characteristic) else emptyFlow() }

    private companion object {
        const val CONNECT_MILLIS = 500L
        const val WRITE_MILLIS = 20L
    }
}
