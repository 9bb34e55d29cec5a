package bike.x.shared.interfaces

import dev.gitlive.firebase.firestore.Timestamp

/**
 * The fields every stored document carries: whether it is active, the document version it was written
 * with, and the times of its life cycle (server times, and the device's local times).
 */
interface FirestoreDocument {
    var active: Boolean?
    var majorVersion: Int?
    var minorVersion: Int?
    val activationTimestamp: Timestamp?
    val creationTimestamp: Timestamp?
    val deactivationTimestamp: Timestamp?
    val updatedTimestamp: Timestamp?
    val activationTimestampLocal: Timestamp?
    val deactivationTimestampLocal: Timestamp?
    val updatedTimestampLocal: Timestamp?
}
