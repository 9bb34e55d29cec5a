// Stand-in for the kaluga library (com.dranoren.kaluga): debug and warning log lines, written to
// Android's log.
package com.dranoren.kaluga.logging

import android.util.Log

private const val TAG = "App"

fun debug(message: String) {
    Log.d(TAG, message)
}

fun debug(tag: String, message: String) {
    Log.d(tag, message)
}

fun debug(throwable: Throwable) {
    Log.d(TAG, throwable.message.orEmpty(), throwable)
}

fun warn(message: String) {
    Log.w(TAG, message)
}
