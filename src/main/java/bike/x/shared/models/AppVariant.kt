package bike.x.shared.models

/**
 * The build flavour: the merchant it rents for, whether the in-app chat is on, and its variant type.
 */
data class AppVariant(
    val merchant: String,
    val isChatEnabled: Boolean,
    val type: AppVariantType,
)
