package bike.x.shared.models.links

/**
 * A deep link that signs the rider in with the custom token it carries.
 */
sealed interface BaseAuthLink {
    val token: String
}
