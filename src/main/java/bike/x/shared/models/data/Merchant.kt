/*
 * Wraps MerchantData and requires its document ID to be present.
 */
package bike.x.shared.models.data

class Merchant(data: MerchantData) {
    val uid: String
    val name: String?

    init {
        uid = data.documentID!!
        name = data.name
    }
}
