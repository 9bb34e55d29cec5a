package bike.x.shared.models

/**
 * How wide a tab button is drawn: as wide as its content.
 */
enum class ButtonWidth {
    FLEXIBLE,
}
