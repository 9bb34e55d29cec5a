// Stand-in for the kaluga library (com.dranoren.kaluga): a point in time in milliseconds since the
// epoch, and the clock that tells the current one.
package com.dranoren.kaluga.base.utils

import android.os.SystemClock

interface KalugaDate {
    val millisecondSinceEpoch: Long
}

data class DefaultKalugaDate(override val millisecondSinceEpoch: Long) : KalugaDate {

    companion object {
        private val wallClockAtStart = System.currentTimeMillis()
        private val elapsedAtStart = SystemClock.elapsedRealtime()

        /**
         * The wall clock at start plus the time elapsed since, so the date moves with the system's
         * elapsed clock (under Robolectric, the main looper's clock).
         */
        fun now(): KalugaDate =
            DefaultKalugaDate(wallClockAtStart + SystemClock.elapsedRealtime() - elapsedAtStart)
    }
}
