package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * A document of subscriptionPlans/{planId}/paymentConfigurations. periodFee is the fee charged
 * each period; a pay-as-you-go plan has none.
 */
@Serializable
data class PaymentConfigurationData(
    override var documentID: String? = null,
    val periodFee: Double? = null,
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
