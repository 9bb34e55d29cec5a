package bike.x.shared.models.data

import bike.x.shared.service.FirestoreService
import bike.x.shared.util.PerformActionState
import dev.gitlive.firebase.firestore.DocumentReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A signed-in user over their [UserData] document. The flows follow the stored documents, so
 * they change as the user's document, subscriptions and reservations change.
 */
class User(
    val data: UserData
) : KoinComponent {
    private val firestoreService: FirestoreService by inject()

    /**
     * Throws on construction if data has no documentID.
     */
    val uid = data.documentID!!
    val type = UserType(data.type)

    private val document: Flow<UserData?> =
        firestoreService.fetchDocumentSnapshot(FirestoreService.Category.Users.document(uid))

    /**
     * Null while the user document is missing or cannot be read.
     */
    val hasAcceptedTermsAndConditions: Flow<Boolean?> = document.map { it?.hasAcceptedTermsAndConditions }

    /**
     * The active subscriptions in users/{uid}/subscriptions.
     */
    val userSubscriptions: Flow<List<Subscription>> =
        firestoreService.fetchCollectionSnapshot<SubscriptionData>(FirestoreService.Category.Subscriptions(uid))
            .map { subscriptions -> subscriptions.map { Subscription(it) } }

    /**
     * The state over all subscriptions: pending while any payment is pending, else valid when any
     * is valid, else invalid (also without subscriptions).
     */
    val paymentState: Flow<PaymentState> = userSubscriptions.map { subscriptions ->
        val states = subscriptions.map { it.paymentState }
        when {
            PaymentState.PENDING in states -> PaymentState.PENDING
            PaymentState.VALID in states -> PaymentState.VALID
            else -> PaymentState.INVALID
        }
    }

    /**
     * The active reservations whose user is this user.
     */
    val reservations: Flow<List<Reservation>> =
        firestoreService.fetchCollectionSnapshot<ReservationData>(FirestoreService.Category.Reservations(uid))
            .map { reservations -> reservations.map { Reservation(it) } }

    /**
     * Stores on the user document that the terms and conditions were accepted.
     */
    suspend fun acceptTermsAndConditions(): PerformActionState<DocumentReference> =
        firestoreService.update(FirestoreService.Category.Users, data.copy(hasAcceptedTermsAndConditions = true))

    override fun toString() = "${super.toString()} (id: $uid type: $type)"
}
