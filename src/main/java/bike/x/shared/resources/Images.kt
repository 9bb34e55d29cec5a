/*
 * Exposes named images to shared code by turning resource names into KalugaImage values through
 * one private loader. Each property is a getter, so every read calls load again and nothing is
 * cached. load passes along the default image held by a Danger instance fetched from Koin, and
 * throws if no image comes back. Koin must already provide a Danger before Images is first
 * touched.
 */
package bike.x.shared.resources

import com.dranoren.kaluga.resources.KalugaImage
import com.dranoren.kaluga.resources.asImage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object Images : KoinComponent {

    /**
     * Holds a mutable fallback image, null unless set, that load hands to asImage as its default
     * value.
     */
    class Danger(var defaultTestImage: KalugaImage? = null)

    /**
     * Resolved from Koin once, when the object is initialized. Because defaultTestImage is a var,
     * changing it later affects every following load call.
     */
    val test: Danger = get()

    /**
     * A getter rather than a stored value, so reading back twice runs load("back") twice.
     */
    val back get() = load("back")

    val bike get() = load("bike")

    val bikeBattery get() = load("bike_battery")

    val bikeBlob1 get() = load("bike_blob1")

    val bikeBlob2 get() = load("bike_blob2")

    val bikeBlob3 get() = load("bike_blob3")

    val bikeBlob4 get() = load("bike_blob4")

    val bikeParts1 get() = load("bike_parts1")

    val bikeParts2a get() = load("bike_parts2a")

    val bikeParts2b get() = load("bike_parts2b")

    val bikeParts3 get() = load("bike_parts3")

    val bikeParts4 get() = load("bike_parts4")

    val bluetooth get() = load("bluetooth")

    val chat get() = load("chat")

    val check get() = load("check")

    val close get() = load("close")

    val circle get() = load("circle")

    val disclosure get() = load("disclosure")

    val dismiss get() = load("dismiss")

    val eye get() = load("eye")

    val finish get() = load("finish")

    val iconError get() = load("icon_error")

    /**
     * The property name and resource name differ here: iconSuccess reads "icon_positive".
     */
    val iconSuccess get() = load("icon_positive")

    val iconWarning get() = load("icon_warning")

    val info get() = load("info")

    val location get() = load("location")

    val lock get() = load("lock")

    val locked get() = load("locked")

    val logo get() = load("logo")

    val magnifier get() = load("magnifier")

    val marker get() = load("marker")

    val minus get() = load("minus")

    val more get() = load("more")

    val plus get() = load("plus")

    val profile get() = load("profile")

    val select get() = load("select")

    val tag get() = load("tag")

    /**
     * tilerCharging maps to the resource "tiler", so the property name is not the file name.
     */
    val tilerCharging get() = load("tiler")

    val tilerLogo get() = load("tiler_logo")

    val unlocked get() = load("unlocked")

    val up get() = load("up")

    val wrench get() = load("wrench")

    val bluetoothPermissions get() = load("bluetooth_permissions")

    val locationPermissions get() = load("location_permissions")

    val faq get() = load("faq")

    val history get() = load("history")

    val howItWorks get() = load("how_it_works")

    val phone get() = load("phone")

    val payment get() = load("payment")

    val exclamation get() = load("exclamation")

    val closeLocker get() = load("close_locker")

    val foldBike get() = load("fold_bike")

    val foldBike2 get() = load("fold_bike_2")

    val placeBike get() = load("place_bike")

    val placeCharger get() = load("place_charger")

    val removeBike get() = load("remove_bike")

    val removeCharger get() = load("remove_charger")

    val unfoldBike get() = load("unfold_bike")

    val unfoldBike2 get() = load("unfold_bike_2")

    /**
     * Whenever asImage returns null, the getter being read throws IllegalArgumentException naming
     * the missing resource, so a bad name fails at first use rather than at startup.
     */
    private fun load(name: String): KalugaImage =
        name.asImage(defaultValue = test.defaultTestImage) ?: throw IllegalArgumentException("'$name' image not found!")

}
