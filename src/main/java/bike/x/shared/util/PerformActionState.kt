package bike.x.shared.util

/**
 * The outcome of an action that may fail: its value, or the exception it threw.
 */
sealed class PerformActionState<out T> {
    data class Success<T>(val value: T) : PerformActionState<T>()
    data class Failure(val message: String?, val exception: Exception) : PerformActionState<Nothing>()
}
