package bike.x.shared.models.data

/**
 * The status of a bike as stored in its document.
 */
enum class BikeStatus(val status: String) {
    AVAILABLE("available"),
}
