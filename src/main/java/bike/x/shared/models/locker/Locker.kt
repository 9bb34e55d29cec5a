/*
 * Holds one locker record as a serializable Firestore document, with an optional reference to a
 * bike plus a required type and external ID. Every timestamp and the bike reference are encoded
 * with GitLive's Firestore serializers, so they are stored as native Firestore values. The
 * overridden members fill in the FirestoreDocument and FirestoreIdentifiable contracts.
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
 * Only bike has a default (null), so it alone may be left out when constructing or decoding; type
 * and externalId are non-null and must always be supplied.
 */
@Serializable
data class Locker(
    override var active: Boolean?,
    override var majorVersion: Int?,
    override var minorVersion: Int?,
    @Serializable(with = TimestampSerializer::class)
    override val creationTimestamp: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestamp: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestamp: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestamp: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestampLocal: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestampLocal: Timestamp?,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestampLocal: Timestamp?,

    override var documentID: String?,

    @Serializable(with = DocumentReferenceSerializer::class)
    val bike: DocumentReference? = null,

    val type: String,
    val externalId: String,


): FirestoreDocument, FirestoreIdentifiable
