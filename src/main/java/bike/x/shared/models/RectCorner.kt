package bike.x.shared.models

/**
 * One corner of a rectangle; a list of them says which corners are drawn rounded.
 */
enum class RectCorner {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
