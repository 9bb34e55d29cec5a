package bike.x.shared.interfaces

/**
 * An object read from or written to a Firestore document. The id is not part of the stored data: it is
 * copied from the snapshot after decoding.
 */
interface FirestoreIdentifiable {
    var documentID: String?
}
