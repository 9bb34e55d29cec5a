/*
 * Wraps a dynamically registered BroadcastReceiver in a cold flow: each collection registers its
 * own receiver, emits a value read at once and after each matching broadcast, and unregisters it
 * when collection ends.
 */
package bike.x.shared.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Turns Android system broadcasts into flows.
 */
class BroadcastService : KoinComponent {

    private val context: Context by inject()

    /**
     * Emits [read] now and again after every broadcast of [action], while collected.
     */
    fun <T> observe(action: String, read: () -> T): Flow<T> = callbackFlow {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(read())
            }
        }
        // Emitting before registering gives collectors the current value without waiting for a
        // broadcast; distinctUntilChanged drops a later value that reads the same.
        trySend(read())
        ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_EXPORTED)
        awaitClose { context.unregisterReceiver(receiver) }
    }.distinctUntilChanged()
}
