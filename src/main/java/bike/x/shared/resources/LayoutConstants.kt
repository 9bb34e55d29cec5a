/*
 * Shared padding, icon and corner-radius sizes in dp, kept as compile-time constants.
 */
package bike.x.shared.resources

/**
 * Sizes in dp.
 */
object LayoutConstants {
    const val paddingSmall = 8
    const val paddingMedium = 12
    const val paddingMediumLarge = 16
    const val paddingLarge = 20
    const val paddingHuge = 32
    const val iconSizeSmall = 16
    const val iconSizeMedium = 24
    const val cornerRadiusLarge = 16
}
