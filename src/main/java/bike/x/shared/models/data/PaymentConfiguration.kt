package bike.x.shared.models.data

/**
 * The payment configuration of a subscription plan.
 */
class PaymentConfiguration(data: PaymentConfigurationData) {
    val periodFee: Double? = data.periodFee
}
