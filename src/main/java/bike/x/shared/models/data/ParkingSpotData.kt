/*
 * Holds one parking spot's stored record as a data class that kotlinx.serialization can encode and
 * decode, and supplies the document ID, activation flag, timestamps and version fields that
 * FirestoreIdentifiable and FirestoreDocument declare.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.serialization.Serializable

/**
 * When decoding, properties that have default values may be missing from the input and then take
 * those defaults, but properties without one, such as chargingMaxDelaySeconds, must be present.
 * Only documentID, active, majorVersion and minorVersion can be reassigned after construction.
 */
@Serializable
data class ParkingSpotData(
    override var documentID: String?,
    val name: String,
    val address: String,
    val backToOne: Boolean? = false,
    val chargingMaxDelaySeconds: Long?,
    val hasAvailableChargingStation: Boolean = false,
    val imageFileName: String? = null,
    val description: String,
    val location: LocationData,
    val merchant: String,
    val pool: DocumentReference? = null,
    val requiresBikeCharging: Boolean = false,
    val hasLockers: Boolean = false,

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
