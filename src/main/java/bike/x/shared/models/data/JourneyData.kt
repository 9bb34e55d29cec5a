package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * A document of journeys: a user's ride on a bike from the parking spot where it started. The
 * finishing fields stay null until the journey is finished.
 */
@Serializable
data class JourneyData(
    override var documentID: String? = null,
    val user: DocumentReference,
    val bike: DocumentReference,
    val status: String = Journey.JourneyStatus.Active.status,
    val parkingSpot: DocumentReference? = null,
    val startLocation: GeoPoint? = null,
    val startingBikeParkingSpot: DocumentReference? = null,
    val lastKnownLocation: GeoPoint? = null,
    val pausedWithButton: Boolean? = null,
    val endParkingSpot: DocumentReference? = null,
    val endLocation: GeoPoint? = null,
    val isBikeDamaged: Boolean? = null,
    val bikeDefect: String? = null,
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
