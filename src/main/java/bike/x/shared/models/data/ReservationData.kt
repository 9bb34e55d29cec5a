/*
 * Describes a reservation stored in Firestore. It links a parking spot, subscription, submerchant
 * and user by document reference, and carries the activation, update, version and identifier
 * fields required by FirestoreIdentifiable and FirestoreDocument.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * Every property has a default, null except bikeType, which is "standard", so
 * kotlinx.serialization can decode a document that omits any field. documentID, bikeType,
 * tompState, active and the version numbers are var and can be changed after construction.
 */
@Serializable
data class ReservationData(
    override var documentID: String? = null,
    @Serializable(with = DocumentReferenceSerializer::class)
    val parkingSpot: DocumentReference? = null,
    var bikeType:String? = "standard",
    @Serializable(with = DocumentReferenceSerializer::class)
    val subscription: DocumentReference? = null,
    val submerchant: DocumentReference? = null,
    var tompState: String? = null,
    @Serializable(with = DocumentReferenceSerializer::class)
    val user: DocumentReference? = null,
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    override val creationTimestamp: Timestamp? = null,
    override val deactivationTimestamp: Timestamp? = null,
    override val updatedTimestamp: Timestamp? = null,
    override val activationTimestampLocal: Timestamp? = null,
    override val deactivationTimestampLocal: Timestamp? = null,
    override val updatedTimestampLocal: Timestamp? = null,
    override var majorVersion: Int? = null,
    override var minorVersion: Int? = null,
) : FirestoreIdentifiable, FirestoreDocument
