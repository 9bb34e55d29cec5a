package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * A document of users/{uid}/subscriptions: the user's subscription with an app client and, once
 * one is set, the plan it is for and the state of its payment. A subscription created for a new
 * user has no plan and no payment yet.
 */
@Serializable
data class SubscriptionData(
    override var documentID: String? = null,
    val client: String,
    val subscriptionPlan: DocumentReference? = null,
    val paymentState: String? = null,
    val subscriptionCreatedAt: Timestamp? = null,
    val updatedAt: Timestamp? = null,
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
