package bike.x.shared.models

/**
 * How a build rents bikes: hybrid and regular builds show bookings or plans at a parking spot,
 * subscription builds only subscriptions.
 */
enum class AppVariantType {
    HYBRID,
    REGULAR,
    SUBSCRIPTION,
}
