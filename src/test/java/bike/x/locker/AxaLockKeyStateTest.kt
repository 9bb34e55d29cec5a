package bike.x.locker

import bike.x.AppHost
import bike.x.shared.models.data.Lock
import bike.x.shared.models.data.LockData
import bike.x.shared.service.AxaLockKeySessionService
import bike.x.shared.service.AxaLockService
import com.dranoren.kaluga.bluetooth.BluetoothService
import com.dranoren.kaluga.bluetooth.device.Peripheral
import com.dranoren.kaluga.bluetooth.device.Radio
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

/**
 * The key session's walk through AxaLockKeyState over a device, with lock-1's seeded key: eKey chunks
 * "lock-1-ekey-part-1", "-2", then pass keys "lock-1-pass-1", "-2"; a failed write is tried twice more.
 */
@RunWith(RobolectricTestRunner::class)
class AxaLockKeyStateTest {

    /**
     * Rejects the first [chunkFailures] writes of each eKey chunk, and any pass key not [accepted].
     */
    private class TestLock(val chunkFailures: Int, val accepted: String?) : Peripheral {
        override val identifier = "TEST"
        val writes = mutableListOf<String>()
        override fun onConnectionChanged(connected: Boolean) = Unit
        override suspend fun onWrite(characteristic: UUID, value: ByteArray): Boolean {
            val written = value.decodeToString().also { writes += it }
            return if (characteristic == AxaLockService.EKEY_CHARACTERISTIC) writes.count { it == written } > chunkFailures else written == accepted
        }
        override fun values(characteristic: UUID) = emptyFlow<ByteArray>()
    }

    private fun session(device: TestLock, lockId: String = "lock-1"): Pair<Boolean?, List<String>> {
        var took: Boolean? = null
        Radio.add(device)
        MainScope().launch {
            val found = KoinPlatform.getKoin().get<BluetoothService>().device(device.identifier).filterNotNull().first()
            found.connect()
            took = KoinPlatform.getKoin().get<AxaLockKeySessionService>().sendKey(Lock(LockData(lockId, device.identifier)), found)
        }
        AppHost.idle(3000)
        Radio.remove(device.identifier)
        return took to device.writes.map { it.removePrefix("lock-1-") }
    }

    @Test
    fun walksChunksThenPassKeysWithRetries() {
        AppHost.prepare()
        val e1 = "ekey-part-1"
        val e2 = "ekey-part-2"
        // A chunk taken on its last try goes on; a pass key refused three times gives way to the next.
        assertEquals(true to listOf(e1, e1, e1, e2, e2, e2, "pass-1", "pass-1", "pass-1", "pass-2"), session(TestLock(2, "lock-1-pass-2")))
        // A chunk refused three times ends the session before any pass key.
        assertEquals(false to listOf(e1, e1, e1), session(TestLock(3, "lock-1-pass-1")))
        // No pass key taken, or no key at all: the lock took no key.
        assertEquals(false to listOf(e1, e2) + List(3) { "pass-1" } + List(3) { "pass-2" }, session(TestLock(0, null)))
        assertEquals(false to emptyList<String>(), session(TestLock(0, "lock-1-pass-1"), lockId = "lock-9"))
    }
}
