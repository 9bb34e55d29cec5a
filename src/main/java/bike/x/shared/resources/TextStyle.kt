package bike.x.shared.resources

/**
 * A text style: size in sp, ARGB colour, weight and alignment.
 */
data class TextStyle(
    val size: Int,
    val color: Int,
    val isBold: Boolean = false,
    val textAlign: TextAlign = TextAlign.START,
)
