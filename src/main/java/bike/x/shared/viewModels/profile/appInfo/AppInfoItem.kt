package bike.x.shared.viewModels.profile.appInfo

/**
 * One entry of an app information page; [body] is Markdown.
 */
data class AppInfoItem(val title: String, val body: String)
