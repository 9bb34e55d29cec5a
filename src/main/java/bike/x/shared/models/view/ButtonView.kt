package bike.x.shared.models.view

/**
 * A button as a view model describes it.
 * @property textColor and [backgroundColor] are ARGB colours.
 */
class ButtonView(
    val title: String?,
    val textColor: Int?,
    val backgroundColor: Int?,
    val isEnabled: Boolean = true,
    val onClick: () -> Unit,
)
