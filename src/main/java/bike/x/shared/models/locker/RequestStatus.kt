package bike.x.shared.models.locker

/**
 * The status of a locker pick-up or drop-off request, as the locker backend writes it.
 */
enum class RequestStatus(val status: String) {
    NEW("new"),
    PENDING("pending"),
    APPROVED("approved"),
    REJECTED("rejected");

    companion object {
        private val defaultStatus = NEW

        /**
         * Matches case-insensitively; null or any unmatched string yields NEW, the status of a
         * request the backend has not handled yet.
         */
        operator fun invoke(status: String?): RequestStatus =
            entries.find { it.status.equals(status, ignoreCase = true) } ?: defaultStatus
    }
}
