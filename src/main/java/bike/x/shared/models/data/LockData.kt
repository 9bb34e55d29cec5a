package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable

import kotlinx.serialization.Serializable

/**
 * A lock document (`locks/{lockId}`).
 *
 * @property macAddress the identifier of the lock's Bluetooth device.
 */
@Serializable
data class LockData(
    override var documentID: String? = null,
    val macAddress: String,
) : FirestoreIdentifiable
