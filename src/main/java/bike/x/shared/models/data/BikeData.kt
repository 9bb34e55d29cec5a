/*
 * Holds one bike's Firestore record: references to its lock, parking spots and pool, its last
 * location, status, battery state, and the timestamps and versions that the two Firestore
 * interfaces declare.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.BikeType
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * Only documentID has no default and must be passed, though it may be null; otherwise a bike
 * starts with the AVAILABLE status and STANDARD type strings. Since equals and hashCode cover
 * every property, changing a var such as owner alters the hash of an instance already kept in a
 * hash set or map.
 */
@Serializable
data class BikeData(
    override var documentID: String?,
    val lock: DocumentReference? = null,
    var parkingSpot: DocumentReference? = null,
    val hiddenParkingSpot: DocumentReference? = null,
    val lastKnownLocation: GeoPoint? = null,
    val pool: DocumentReference? = null,
    val status: String = BikeStatus.AVAILABLE.status,
    val defect: String? = null,
    val type: String? = BikeType.STANDARD.type,
    var owner: String? = null,
    val batteryPercentage: Int? = null,
    val chargingStatus: String? = null,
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
