package bike.x.shared.util

import bike.x.shared.models.DocumentState
import bike.x.shared.service.FirestoreService

import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.where

/**
 * Narrows [query] to the documents in [documentState]: ACTIVE keeps those whose active flag is true.
 */
fun queryDocumentByState(query: Query, documentState: DocumentState): Query = when (documentState) {
    DocumentState.ACTIVE -> query.where(FirestoreService.Field.ACTIVE.value, true)
}

/**
 * The same as [queryDocumentByState] on this query.
 */
@JvmName("queryDocumentByStateOfQuery")
fun Query.queryDocumentByState(documentState: DocumentState): Query = queryDocumentByState(this, documentState)
