package bike.x.shared.models.data

/**
 * The kind of account, stored as the user document's type: a regular rider, or a rider signed in
 * with a token for a temporary reservation.
 */
enum class UserType(val type: String) {
    REGULAR("regular"),
    TOMP_RESERVATION("tomp_reservation");

    companion object {
        /**
         * Matches case-insensitively; null or an unknown type is a regular user.
         */
        operator fun invoke(type: String?): UserType =
            entries.find { it.type.equals(type, ignoreCase = true) } ?: REGULAR
    }
}
