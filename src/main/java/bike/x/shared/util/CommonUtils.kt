package bike.x.shared.util

object CommonUtils {
    /**
     * Upper-cases the first character, so "merchant-1" reads "Merchant-1".
     */
    fun capitalize(s: String): String = s.replaceFirstChar { it.uppercase() }
}
