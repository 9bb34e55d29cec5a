package bike.x.shared.viewModels.profile.appInfo

import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.ProfileRoutingNavigator

import com.dranoren.kaluga.architecture.viewmodel.BaseLifecycleViewModel

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A page of app information of the profile.
 */
class AppInfoViewModel(
    private val navigator: ProfileRoutingNavigator,
    appInfoType: AppInfoType,
) : BaseLifecycleViewModel(), KoinComponent {

    private val externalAppHandler: ExternalAppHandler by inject()

    val title: String = appInfoType.title

    val items: List<AppInfoItem> = appInfoType.items

    /**
     * Opens the first link of the item's body, such as an email address or a phone number; an item
     * without a link opens the chat with support.
     */
    fun onClick(item: AppInfoItem) {
        val link = MARKDOWN_LINK.find(item.body)?.groupValues?.get(1)
        if (link != null) externalAppHandler.openBrowser(link) else navigator.showChat()
    }

    private companion object {
        /**
         * A Markdown link, `[text](target)`; the group is the target.
         */
        val MARKDOWN_LINK = Regex("""\[[^\]]*]\(([^)\s]+)\)""")
    }
}
