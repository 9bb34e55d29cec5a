/*
 * Fixed text styles, each a size in sp with a colour from one Colors instance; only title, heading
 * and link are bold.
 */
package bike.x.shared.resources

/**
 * The app's text styles.
 */
object TextStyles {
    /**
     * Must stay above the styles: properties initialise in order and each style reads it.
     */
    private val colors = Colors()

    val title = TextStyle(size = 22, color = colors.onBackground, isBold = true)
    val heading = TextStyle(size = 17, color = colors.onBackground, isBold = true)
    val textOnBackground = TextStyle(size = 15, color = colors.onBackground)
    val textOnBackground2Large = TextStyle(size = 17, color = colors.onBackground2)
    val textOnBackground3Small = TextStyle(size = 13, color = colors.onBackground3)
    val textOnPrimary = TextStyle(size = 17, color = colors.onPrimary)
    val footerText = TextStyle(size = 13, color = colors.onBackground3)
    val link = TextStyle(size = 15, color = colors.primary, isBold = true)
}
