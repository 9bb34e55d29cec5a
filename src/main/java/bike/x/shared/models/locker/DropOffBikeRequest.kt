/*
 * Models a Firestore document that links a bike, a locker and a user by document reference, with a
 * status string and a rejection reason. It also carries the lifecycle timestamps and version
 * numbers that its two interfaces declare. Every Timestamp and DocumentReference field names a
 * gitlive serializer, so kotlinx serialization can encode those Firestore types.
 */
package bike.x.shared.models.locker

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable


/**
 * Only user has no default, so every construction must pass it, and decoding fails when it is
 * absent; any other missing field decodes to null. documentID, active and the two version numbers
 * are var, so they can be set after the object is built; the remaining fields are fixed.
 */
@Serializable
data class DropOffBikeRequest (

    override var documentID: String? = null,
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    @Serializable(with = TimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestampLocal: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestampLocal: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestampLocal: Timestamp? = null,
    override var majorVersion: Int? = null,
    override var minorVersion: Int? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val bike: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val locker: DocumentReference? = null,

    val status: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val user: DocumentReference,

    val rejectionReason: String? = null,

    ): FirestoreIdentifiable, FirestoreDocument {

}
