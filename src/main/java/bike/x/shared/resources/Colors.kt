package bike.x.shared.resources

/**
 * The app's colours as ARGB values. One instance is shared through Koin.
 */
class Colors {
    val primary = 0xFF1E6E5A.toInt()
    val onPrimary = 0xFFFFFFFF.toInt()
    val black = 0xFF000000.toInt()
    val background = 0xFFF2F2F2.toInt()
    val surface = 0xFFFFFFFF.toInt()
    val onBackground = 0xFF1A1A1A.toInt()
    val onBackground2 = 0xFF4D4D4D.toInt()
    val onBackground3 = 0xFF767676.toInt()
}
