package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreIdentifiable

import kotlinx.serialization.Serializable

/**
 * A key document of a lock (`locks/{lockId}/keys/{keyId}`); only keys whose `active` is true are
 * read.
 *
 * @property eKeyChunkList the eKey, in the chunks written to the lock one after another.
 * @property passKeyList the pass keys, each of which opens or closes the lock after the eKey.
 */
@Serializable
data class LockKeyData(
    override var documentID: String? = null,
    val eKeyChunkList: List<String> = emptyList(),
    val passKeyList: List<String> = emptyList(),
) : FirestoreIdentifiable
