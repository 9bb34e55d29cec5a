package bike.x.shared.util

/**
 * Reads milliseconds as hours and minutes left, e.g. "1 h 05 min" or "25 min". Minutes are
 * rounded up, so a booking with seconds left still reads "1 min"; a negative value reads "0 min".
 */
fun Long.asBookingDuration(): String {
    val minutes = (coerceAtLeast(0) + 59_999) / 60_000
    val hours = minutes / 60
    return if (hours > 0) "$hours h %02d min".format(minutes % 60) else "$minutes min"
}
