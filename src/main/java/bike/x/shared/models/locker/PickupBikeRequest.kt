/*
 * Models a bike pickup request as a serializable Firestore document. Its lifecycle flag, server
 * and local timestamps and version numbers fulfil the shared document interfaces, and references
 * tie the request to a user and, optionally, a bike and locker. Timestamps and references go
 * through the Firestore library's serializers so kotlinx.serialization can encode them.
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
 * Only user lacks a default, so every instance must name a user, while every other field defaults
 * to null. documentID, active, majorVersion and minorVersion are var and can change after
 * construction. status and rejectionReason are plain strings whose values the class does not
 * check.
 */
@Serializable
data class PickupBikeRequest(
    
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
    val user: DocumentReference,
    @Serializable(with = DocumentReferenceSerializer::class)
    val bike: DocumentReference? = null,
    @Serializable(with = DocumentReferenceSerializer::class)
    val locker: DocumentReference? = null,
    val status: String? = null,
    val rejectionReason: String? = null,
) : FirestoreIdentifiable, FirestoreDocument
