package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable

import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.WriteBatch

import kotlinx.serialization.serializer

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * One Firestore write batch, and the [FirestoreService] that stamps the documents written through it.
 * [create], [update] and [deactivate] only queue their writes; nothing is stored before [commit].
 */
class FirestoreBatchService(val batch: WriteBatch) : KoinComponent {

    val firestoreService: FirestoreService by inject()

    suspend fun commit() = batch.commit()

    inline fun <reified T : FirestoreIdentifiable> create(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreDocument =
        firestoreService.batchCreate(batch, category, item, encodeDefaults)

    inline fun <reified T : FirestoreIdentifiable> update(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false, vararg fieldsAndValues: Pair<String, Any?>): DocumentReference where T : FirestoreDocument =
        firestoreService.batchUpdate(batch, category, item, encodeDefaults, *fieldsAndValues)

    inline fun <reified T : FirestoreIdentifiable> deactivate(category: FirestoreService.Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreDocument =
        firestoreService.batchDeactivate(batch, category, item, encodeDefaults)
}

/**
 * Runs [block] on a new batch and commits the batch once, after the block returned. A block that throws
 * writes nothing.
 */
suspend fun <T> FirebaseFirestore.batch(block: suspend FirestoreBatchService.() -> T): T {
    val batchService = FirestoreBatchService(batch())
    return batchService.block().also { batchService.commit() }
}

/**
 * Queues one update of [documentRef] with the serialized fields of [item] and [fieldsAndValues]; a field in
 * both takes the value of [fieldsAndValues].
 */
inline fun <reified T> WriteBatch.updateFieldsExtended(documentRef: DocumentReference, item: T, encodeDefaults: Boolean, vararg fieldsAndValues: Pair<String, Any?>): WriteBatch =
    update(documentRef, serializer<T>(), item, encodeDefaults, *fieldsAndValues)

/**
 * A batch block that creates [item] in this category, for [FirestoreService.batch].
 */
inline fun <reified T : FirestoreIdentifiable> FirestoreService.Category.create(item: T, encodeDefaults: Boolean = false): suspend FirestoreBatchService.() -> DocumentReference where T : FirestoreDocument =
    { create(this@create, item, encodeDefaults) }
