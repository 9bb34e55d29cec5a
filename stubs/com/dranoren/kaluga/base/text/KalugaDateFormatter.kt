// Stand-in for the kaluga library (com.dranoren.kaluga): formats and parses KalugaDate values with a
// date pattern, in the device's time zone.
package com.dranoren.kaluga.base.text

import com.dranoren.kaluga.base.utils.DefaultKalugaDate
import com.dranoren.kaluga.base.utils.KalugaDate

import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class KalugaDateFormatter private constructor(private val formatter: DateTimeFormatter) {

    fun format(date: KalugaDate): String = formatter.format(Instant.ofEpochMilli(date.millisecondSinceEpoch))

    /**
     * Null when [string] does not match the pattern or does not name a point in time.
     */
    fun parse(string: String): KalugaDate? =
        try {
            DefaultKalugaDate(Instant.from(formatter.parse(string)).toEpochMilli())
        } catch (e: DateTimeException) {
            null
        }

    companion object {
        /**
         * A formatter for [pattern] (java.time pattern letters); a pattern without an offset is read
         * and written in the device's time zone.
         */
        fun patternFormat(pattern: String): KalugaDateFormatter =
            KalugaDateFormatter(DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()))
    }
}
