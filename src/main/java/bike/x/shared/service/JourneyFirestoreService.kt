package bike.x.shared.service

import bike.x.shared.models.data.JourneyData
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent

/**
 * Reads and writes the journey documents of a user.
 */
class JourneyFirestoreService : KoinComponent {

    private val firestoreService: FirestoreService by safeInject()

    /**
     * The user's active journey documents, in every status.
     */
    fun journeys(userId: String): Flow<List<JourneyData>> =
        firestoreService.fetchCollectionSnapshot(FirestoreService.Category.Journeys(userId))

    fun journeyChanges(userId: String): Flow<FirestoreService.ActiveToRemovedDocuments<JourneyData>> =
        firestoreService.fetchCollectionChangesSnapshot(FirestoreService.Category.Journeys(userId))

    /**
     * Null while the journey is missing or cannot be read.
     */
    fun journey(userId: String, journeyId: String): Flow<JourneyData?> =
        firestoreService.fetchDocumentSnapshot(FirestoreService.Category.Journeys(userId).document(journeyId))

    /**
     * Every field is written, defaults included, so a status set back to its default is stored
     * too.
     */
    suspend fun create(journeyData: JourneyData): PerformActionState<DocumentReference> =
        firestoreService.create(FirestoreService.Category.Journeys(journeyData.user.id), journeyData, true)

    suspend fun update(journeyData: JourneyData): PerformActionState<DocumentReference> =
        firestoreService.update(FirestoreService.Category.Journeys(journeyData.user.id), journeyData, true)
}
