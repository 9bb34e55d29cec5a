/*
 * Serializable merchant record that carries its document ID through the FirestoreIdentifiable
 * interface.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable

import kotlinx.serialization.Serializable

@Serializable
data class MerchantData(
    override var documentID:String?,
    val name:String? = null
): FirestoreIdentifiable
