package bike.x.shared.models

/**
 * The payment service provider a merchant uses.
 */
enum class PaymentProvider {
    STRIPE,
    MOLLIE,
    BUCKAROO,
}
