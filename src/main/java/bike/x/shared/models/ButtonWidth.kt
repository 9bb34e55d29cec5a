package bike.x.shared.models

/**
 * How wide a tab button is drawn: as wide as its content, or at a fixed width.
 */
enum class ButtonWidth {
    FLEXIBLE,
    FIXED,
}
