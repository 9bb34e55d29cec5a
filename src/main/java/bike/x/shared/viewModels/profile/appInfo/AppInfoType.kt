package bike.x.shared.viewModels.profile.appInfo

import android.content.Context

import bike.x.R

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * A page of app information, read from the string resources: a title, and the titles and Markdown
 * bodies of its items.
 */
enum class AppInfoType(
    private val titleId: Int,
    private val itemTitlesId: Int,
    private val itemBodiesId: Int,
) : KoinComponent {
    FAQ(R.string.app_info_faq_title, R.array.app_info_faq_item_titles, R.array.app_info_faq_item_bodies),
    HOW_IT_WORKS(R.string.app_info_how_it_works_title, R.array.app_info_how_it_works_item_titles, R.array.app_info_how_it_works_item_bodies),
    CONTACT(R.string.app_info_contact_title, R.array.app_info_contact_item_titles, R.array.app_info_contact_item_bodies);

    val title: String get() = get<Context>().getString(titleId)

    /**
     * The items in the order of the resources; each title goes with the body at its index.
     */
    val items: List<AppInfoItem>
        get() {
            val resources = get<Context>().resources
            return resources.getStringArray(itemTitlesId).zip(resources.getStringArray(itemBodiesId), ::AppInfoItem)
        }
}
