package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * A document of subscriptionPlans: the plan's name, the merchant whose parking spots it rents at,
 * whether only corporate users take it and the bike types it rents. Its payment configuration lies
 * in its paymentConfigurations subcollection.
 */
@Serializable
data class SubscriptionPlanData(
    override var documentID: String? = null,
    val name: String,
    val merchant: String,
    val corporate: Boolean = false,
    val bikeTypes: List<String> = emptyList(),
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    override val creationTimestamp: Timestamp? = null,
    override val deactivationTimestamp: Timestamp? = null,
    override val updatedTimestamp: Timestamp? = null,
    override val activationTimestampLocal: Timestamp? = null,
    override val deactivationTimestampLocal: Timestamp? = null,
    override val updatedTimestampLocal: Timestamp? = null,
    override var majorVersion: Int? = null,
    override var minorVersion: Int? = null
) : FirestoreIdentifiable, FirestoreDocument
