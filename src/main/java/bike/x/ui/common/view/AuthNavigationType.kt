package bike.x.ui.common.view

/**
 * What the leading button of a [TopBar] does: go back, or close the screen.
 */
enum class AuthNavigationType {
    Back,
    Close,
}
