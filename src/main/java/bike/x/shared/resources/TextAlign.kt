/*
 * Alignment values a TextStyle carries; START is its default.
 */
package bike.x.shared.resources

enum class TextAlign {
    START,
    CENTER,
}
