/*
 * Maps stored locker state strings to enum values, falling back to UNKNOWN for null or unmatched
 * input.
 */
package bike.x.shared.models.data

import kotlinx.serialization.Serializable

@Serializable
enum class LockerState(val state: String) {
    OPEN("open"),
    CLOSED("closed"),
    OPEN_AND_CHARGING("open_and_charging"),
    CLOSED_AND_CHARGING("closed_and_charging"),
    UNKNOWN("unknown");

    companion object {
        private val defaultState = UNKNOWN

        operator fun invoke(type: String?): LockerState {
            if(type != null) {
                // Matching ignores case: "Open" gives OPEN, while an unlisted "broken" gives
                // UNKNOWN.
                return values().find { it.state.lowercase() == type.lowercase() } ?: defaultState
            }

            return defaultState
        }
    }
}
