// Stand-in for the dev.gitlive.firebase Firestore SDK, written from the app's call sites: no Firestore server
// can run here, so this is an in-memory document store with the called API. Documents are kept by full path
// (subcollections included) as JSON trees (see Values.kt); reads are flows that emit the current state first
// and again on every change; writes go through batches that apply all at once on commit, where server
// timestamps become the commit time. Nothing blocks: flows suspend until a commit changes the store.
package dev.gitlive.firebase.firestore

import dev.gitlive.firebase.Firebase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.instance

class FirebaseFirestore internal constructor() {
    /**
     * Every stored document by its full path, e.g. "parkingSpots/spot-1/lockers/locker-1". Replaced as a whole
     * on each commit, so every reader sees a commit completely or not at all.
     */
    internal val documents = MutableStateFlow<Map<String, JsonObject>>(emptyMap())

    fun document(documentPath: String) = DocumentReference(documentPath)

    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    fun batch() = WriteBatch()

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

private fun segments(path: String) = path.trim('/').split('/')

@Serializable(with = DocumentReferenceSerializer::class)
class DocumentReference internal constructor(documentPath: String) {
    val path: String = segments(documentPath).joinToString("/")

    init {
        require(segments(path).size % 2 == 0 && "" !in segments(path)) { "Not a document path: $documentPath" }
    }

    val id: String get() = path.substringAfterLast('/')

    val snapshots: Flow<DocumentSnapshot>
        get() = FirebaseFirestore.instance.documents.map { it[path] }.distinctUntilChanged().map { DocumentSnapshot(this, it) }

    override fun equals(other: Any?) = other is DocumentReference && other.path == path
    override fun hashCode() = path.hashCode()
    override fun toString() = path
}

/**
 * The documents of one collection whose fields equal every value given to [where].
 */
open class Query internal constructor(internal val collectionPath: String, internal val filters: Map<String, JsonElement>) {

    private fun matching(documents: Map<String, JsonObject>): Map<String, JsonObject> = documents
        .filter { (path, data) -> path.substringBeforeLast('/') == collectionPath && filters.all { (field, value) -> data[field] == value } }
        .toSortedMap()

    /**
     * Each snapshot lists the matching documents ordered by id, and their changes since the previous snapshot
     * (all ADDED in the first). A document that stops matching is REMOVED with the data it had.
     */
    val snapshots: Flow<QuerySnapshot>
        get() = flow {
            var previous = emptyMap<String, JsonObject>()
            FirebaseFirestore.instance.documents.map(::matching).distinctUntilChanged().collect { current ->
                val changes = current.mapNotNull { (path, data) ->
                    when (previous[path]) {
                        null -> ChangeType.ADDED
                        data -> null
                        else -> ChangeType.MODIFIED
                    }?.let { DocumentChange(it, DocumentSnapshot(DocumentReference(path), data)) }
                } + previous.filterKeys { it !in current }.map { (path, data) ->
                    DocumentChange(ChangeType.REMOVED, DocumentSnapshot(DocumentReference(path), data))
                }
                previous = current
                emit(QuerySnapshot(current.map { (path, data) -> DocumentSnapshot(DocumentReference(path), data) }, changes))
            }
        }
}

fun Query.where(field: String, equalTo: Any?): Query = Query(collectionPath, filters + (field to toStoredValue(equalTo)))

class CollectionReference internal constructor(collectionPath: String) : Query(segments(collectionPath).joinToString("/"), emptyMap()) {
    init {
        require(segments(collectionPath).size % 2 == 1 && "" !in segments(collectionPath)) { "Not a collection path: $collectionPath" }
    }

    /**
     * A new document with a random id; nothing is stored until a batch writes it.
     */
    val document: DocumentReference
        get() = document((1..20).map { ID_CHARACTERS.random() }.joinToString(""))

    fun document(documentPath: String) = DocumentReference("$collectionPath/$documentPath")

    private companion object {
        const val ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

/**
 * Server timestamps are resolved when their batch commits, so no stored value is ever pending and every
 * behaviour reads the same.
 */
enum class ServerTimestampBehavior { NONE }

class DocumentSnapshot internal constructor(val reference: DocumentReference, @PublishedApi internal val value: JsonObject?) {
    val id: String get() = reference.id
    val exists: Boolean get() = value != null

    /**
     * Decodes the stored fields into [T]; throws when the document does not exist or does not fit [T].
     */
    @Suppress("UNUSED_PARAMETER")
    inline fun <reified T> data(serverTimestampBehavior: ServerTimestampBehavior = ServerTimestampBehavior.NONE): T =
        decode(serializer<T>())

    @PublishedApi
    internal fun <T> decode(strategy: DeserializationStrategy<T>): T =
        storeJson.decodeFromJsonElement(strategy, value ?: throw NoSuchElementException("No document at ${reference.path}"))
}

enum class ChangeType { ADDED, MODIFIED, REMOVED }

class DocumentChange internal constructor(val type: ChangeType, val document: DocumentSnapshot)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>, val documentChanges: List<DocumentChange>)

/**
 * Writes queued in order and applied together by [commit]. The field pairs of a write are put over the
 * serialized data; [Timestamp.ServerTimestamp] among them becomes the commit time.
 */
class WriteBatch internal constructor() {
    private enum class Kind { SET, MERGE, UPDATE }

    private class Write(val path: String, val kind: Kind, val data: JsonObject, val fieldsAndValues: List<Pair<String, Any?>>)

    private val writes = mutableListOf<Write>()
    private var committed = false

    inline fun <reified T> set(documentRef: DocumentReference, data: T, encodeDefaults: Boolean, merge: Boolean, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        set(documentRef, serializer<T>(), data, encodeDefaults, merge, *fieldsAndValues)

    /**
     * Replaces the document, or with [merge] sets only the given fields of it.
     */
    fun <T> set(documentRef: DocumentReference, strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean, merge: Boolean, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        queue(documentRef, if (merge) Kind.MERGE else Kind.SET, strategy, data, encodeDefaults, fieldsAndValues)

    /**
     * Sets the given fields of a document that must exist when the batch commits.
     */
    fun <T> update(documentRef: DocumentReference, strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
        queue(documentRef, Kind.UPDATE, strategy, data, encodeDefaults, fieldsAndValues)

    private fun <T> queue(documentRef: DocumentReference, kind: Kind, strategy: SerializationStrategy<T>, data: T, encodeDefaults: Boolean, fieldsAndValues: Array<out Pair<String, Any?>>): WriteBatch {
        check(!committed) { "This batch has already been committed" }
        val encoded = (if (encodeDefaults) storeJsonWithDefaults else storeJson).encodeToJsonElement(strategy, data)
        require(encoded is JsonObject) { "A document must be an object, not $encoded" }
        writes += Write(documentRef.path, kind, encoded, fieldsAndValues.toList())
        return this
    }

    suspend fun commit() {
        check(!committed) { "This batch has already been committed" }
        committed = true
        val now = Timestamp.now()
        FirebaseFirestore.instance.documents.update { documents ->
            writes.fold(documents) { result, write ->
                val fields = write.data + write.fieldsAndValues.associate { (field, value) -> field to toStoredValue(value, now) }
                val existing = result[write.path]
                result + (write.path to when (write.kind) {
                    Kind.SET -> JsonObject(fields)
                    Kind.MERGE -> JsonObject((existing ?: emptyMap()) + fields)
                    Kind.UPDATE -> JsonObject((existing ?: throw NoSuchElementException("No document to update at ${write.path}")) + fields)
                })
            }
        }
    }
}
