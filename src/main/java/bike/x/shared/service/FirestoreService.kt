package bike.x.shared.service

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import bike.x.shared.models.DocumentState
import bike.x.shared.util.PerformActionState
import bike.x.shared.util.queryDocumentByState

import com.dranoren.kaluga.logging.debug

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.ChangeType
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.Query
import dev.gitlive.firebase.firestore.ServerTimestampBehavior
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.WriteBatch
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.firestore.where

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import kotlin.coroutines.CoroutineContext

class FirestoreService(val coroutineContext: CoroutineContext) {

    /**
     * Stamped onto every document written through batchCreate, next to majorDocVersion. Only this
     * class can change it.
     */
    var minorDocVersion = 0
        private set

    /**
     * Written as majorVersion on every created document.
     */
    val majorDocVersion = 2

    /**
     * We initialize all elements with active flag set to true, the current document version and creation time.
     */
    inline fun <reified T : FirestoreIdentifiable> batchCreate(batch: WriteBatch, category: Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreDocument {
        // The no-argument document property yields a reference with a fresh random id. Nothing is
        // written until the batch commits.
        val documentRef = category.collection().document

        // All three fields are resolved by the server when the batch commits, so they hold the
        // same commit time.
        val setFieldsAndValues = listOf<Pair<String, Any>>(
                Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
        )

        // These fields are set on the caller's item before serialization so they are written with
        // it. The caller's object is changed as a side effect.
        item.active = true
        item.majorVersion = majorDocVersion
        item.minorVersion = minorDocVersion

        // The timestamp pairs go into the same write as the serialized item.
        batch.set(documentRef, item, encodeDefaults, false, *setFieldsAndValues.toTypedArray())

        return documentRef
    }

    inline fun <reified T : FirestoreIdentifiable> batchUpdate(batch: WriteBatch, category: Category, item: T, encodeDefaults: Boolean = false, vararg fieldsAndValues: Pair<String, Any?>): DocumentReference where T : FirestoreDocument {
        // Throws NullPointerException when documentID is null. Through update() this surfaces as a
        // Failure; a direct call lets it escape.
        val documentRef = category.document(item.documentID!!)

        // The caller's pairs come first, and UPDATED_TIMESTAMP is always appended. The caller's
        // values may be null.
        val updateFieldsAndValues = fieldsAndValues.toList() + (listOf<Pair<String, Any>>(
                Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
        ))
        batch.updateFieldsExtended(documentRef, item, encodeDefaults, *updateFieldsAndValues.toTypedArray())

        return documentRef
    }

    inline fun <reified T : FirestoreIdentifiable> batchDeactivate(batch: WriteBatch, category: Category, item: T, encodeDefaults: Boolean = false): DocumentReference where T : FirestoreDocument {
        val documentRef = category.document(item.documentID!!)

        val updateFieldsAndValues = arrayOf<Pair<String, Any>>(
                Field.DEACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp
        )

        // Flipped on the caller's item before serialization so the update writes active = false.
        item.active = false
        batch.updateFieldsExtended(documentRef, item, encodeDefaults, *updateFieldsAndValues)

        return documentRef
    }

    /**
     * Runs [block] on a [FirestoreBatchService] and wraps its result, or the exception it threw, in a [PerformActionState].
     */
    suspend fun <T> batch(block: suspend FirestoreBatchService.() -> T): PerformActionState<T> = tryCall {
        // Nothing is written unless block finishes without throwing. Any exception from block or
        // the commit becomes a Failure.
        Firebase.firestore.batch { block() }
    }

    /**
     * Helper function to write a new document of a provided [T] in a Firestore Database.
     * It serializes [item] into a format that Firestore can understand as specified in the [T]'s Serializer.
     * The created document receives a random id, and will append the following fields:
     * [Field.CREATION_TIMESTAMP], [Field.ACTIVATION_TIMESTAMP] and [Field.UPDATED_TIMESTAMP]
     * It fails if:
     *  - it fails to store the data
     */
    suspend inline fun <reified T : FirestoreIdentifiable> create(category: Category, item: T, encodeDefaults: Boolean = false): PerformActionState<DocumentReference> where T : FirestoreDocument =
            batch { create(category, item, encodeDefaults) }

    /**
     * Helper function to update an existing document of type [T] in a Firestore Database.
     * This function assumes that the [item] already exists in firestore and its id is defined ([FirestoreIdentifiable.documentID]).
     * It serializes [item] into a format that Firestore can understand as specified in the [T]'s Serializer.
     * Will update any unique values provided in [fieldsAndValues] + what changed in [item].
     *
     * additionally, the following fields will be appended to every update:
     * [Field.UPDATED_TIMESTAMP]
     * It fails:
     *  - when it can't update the document in firestore.
     */
    suspend inline fun <reified T : FirestoreIdentifiable> update(category: Category, item: T, encodeDefaults: Boolean = false, vararg fieldsAndValues: Pair<String, Any?>): PerformActionState<DocumentReference> where T : FirestoreDocument =
            batch { update(category, item, encodeDefaults, *fieldsAndValues) }

    /**
     * Helper function to deactivate an existing document of type [T] in a Firestore Database.
     * This function assumes that the [item] already exists in Firestore and its id is defined ([FirestoreIdentifiable.documentID]).
     * It will set [FirestoreDocument.active] to false and assign the [Field.DEACTIVATION_TIMESTAMP] with what's in ServerTimestamp.
     * Additionally, it will also edit [Field.UPDATED_TIMESTAMP]
     *
     * It fails when it can't update the document in Firestore.
     */
    suspend inline fun <reified T : FirestoreIdentifiable> deactivate(category: Category, item: T, encodeDefaults: Boolean = false): PerformActionState<DocumentReference> where T : FirestoreDocument =
            batch { deactivate(category, item, encodeDefaults) }

    /**
     * Opens a connection to a Firestore document and converts it into a Flow.
     *
     * @param path The path of the document we want to observe.
     * @returns A [Flow] of [T] which first value is the existing document at [path] and any subsequent changes to this document.
     * It emits a null value when:
     * - [path] is not to an existing document
     * - it failed to decode the document into the provided [T] Serializable class.
     */
    inline fun <reified T : Any> fetchDocumentSnapshot(path: String): Flow<T?> =
        fetchDocumentSnapshot(Firebase.firestore.document(path))

    /**
     * Helper function to listen to changes that occur in a Firestore document and parse them into an existing [T] object.
     *
     * @param reference The reference of the document we want to observe.
     * @returns A [Flow] of [T] which first value is the existing document at [reference] and any subsequent changes to this document.
     * It emits a null value when:
     * - [reference] is not to an existing document
     * - it failed to decode the document into the provided [T] Serializable class.
     */
    inline fun <reified T : Any> fetchDocumentSnapshot(reference: DocumentReference): Flow<T?> {

        // This try only covers building the flow. Errors raised while collecting it reach the
        // catch operator, which logs them and ends the flow without emitting anything more.
        return try {
            reference.snapshots.catch {
                debug("failed to fetch a document snapshot:\n $it")
            }.map {
                decode<T>(it)
            }.flowOn(coroutineContext)
        } catch (e: Exception) {
            debug("Failed to fetch document ${reference.path}")
            flowOf(null)
        }
    }

    /**
     * Pairs the decoded documents that are still in the result set with those that left it during
     * one snapshot.
     */
    data class ActiveToRemovedDocuments<T : Any>(val active: List<T>, val removed: List<T>)

    /**
     * Helper function to fetch the changes of a Firestore collection, split into active and removed documents.
     */
    inline fun <reified T : Any> fetchCollectionChangesSnapshot(category: Category, documentState: DocumentState = DocumentState.ACTIVE, filterQuery: (Query) -> Query = { it }): Flow<ActiveToRemovedDocuments<T>> =
            queryDocumentByState(
                    filterQuery(category.query()),
                    documentState
            ).snapshots.catch {
                debug("failed to fetch a document snapshot of collection:\n $it")
            }.map { snapshot ->
                snapshot.documentChanges.partition {
                    // Each emission holds only the changes since the previous snapshot, with the
                    // first one listing every matching document as ADDED. ADDED and MODIFIED land
                    // in active. REMOVED means the document left the query's result set, such as
                    // no longer matching the state filter, not only that it was deleted.
                    it.type != ChangeType.REMOVED
                }.let { (active, removed) ->
                    ActiveToRemovedDocuments(
                            active.mapNotNull { decode<T>(it.document) },
                            removed.mapNotNull { decode<T>(it.document) }
                    )
                }
            }.flowOn(
                    coroutineContext
            )

    /**
     * Helper function to fetch the content of a Firestore collection and parse all its documents into a list of [T].
     * @param category an instance of [Category] defining what collection to fetch.
     * @param filterQuery a [Query] extension function allowing to arrange filters on the collection before fetching it.
     *
     * @returns a [Flow] of [List] of [T]
     * it emits an empty list when the provided [Category] [Category.collection] does not exist yet in the database.
     * Documents that fail to decode into the provided [T] Serializable class are left out.
     */
    inline fun <reified T : Any> fetchCollectionSnapshot(category: Category, documentState: DocumentState = DocumentState.ACTIVE, filterQuery: (Query) -> Query = { it }): Flow<List<T>> =
            queryDocumentByState(
                    filterQuery(category.query()),
                    documentState
            ).snapshots.catch {
                debug("failed to fetch a document snapshot of collection:\n $it")
            }.map { snapshot ->
                snapshot.documents.mapNotNull {
                    decode<T>(it)
                }
            }.flowOn(
                    coroutineContext
            )

    /**
     * Runs a Firestore operation without letting its exceptions escape.
     * @param block Function that would run a Firestore operation.
     * @return [PerformActionState.Success] with the output of [block], or [PerformActionState.Failure] if it threw.
     */
    private suspend fun <T> tryCall(block: suspend () -> T): PerformActionState<T> = try {
        PerformActionState.Success(block())
    } catch (e: Exception) {
        debug("Failed to perform tryCall with: $e")
        // The message may be null; the exception itself is kept for the caller.
        PerformActionState.Failure(e.message, e)
    }

    /**
     * Attempts to parse the data in the given [DocumentSnapshot] into an object of type [T].
     *
     * @param T The type of objects to create
     * @returns The decoded object or null if it fails
     */
    inline fun <reified T : Any> decode(snapshot: DocumentSnapshot): T? = try {
        // With ServerTimestampBehavior.NONE, a server timestamp that has not been resolved yet, as
        // after a local write still waiting for the server, reads as null. Timestamp fields of T
        // must therefore be nullable, or decoding fails and yields null.
        snapshot.data<T>(serverTimestampBehavior = ServerTimestampBehavior.NONE).apply {
            if (this is FirestoreIdentifiable) {
                // The id is not part of the stored data, so it is copied from the snapshot after
                // decoding.
                documentID = snapshot.id
            }
        }
    } catch (e: Exception) {
        debug("Failed to decode ${snapshot.reference.path} $e")
        null
    }

    /**
     * Attempts to parse the data in the given [DocumentSnapshot] into an object of type [T], if the document exists.
     *
     * @param T The type of objects to create
     * @returns The decoded object or null if it fails or the document doesn't exist
     */
    inline fun <reified T : Any> decodeIfExists(snapshot: DocumentSnapshot): T? = if (snapshot.exists) {
        try {
            snapshot.data<T>(serverTimestampBehavior = ServerTimestampBehavior.NONE).apply {
                if (this is FirestoreIdentifiable) {
                    documentID = snapshot.id
                }
            }
        } catch (e: Exception) {
            debug("Failed to decode ${snapshot.reference.path} $e")
            null
        }
    } else {
        debug("Document ${snapshot.id} doesn't exists anymore")
        null
    }

    /**
     * These strings are the Firestore collection names. Renaming one points reads and writes at a
     * different collection.
     */
    enum class Collection(val path: String) {
        BIKES("bikes"),
        JOURNEYS("journeys"),
        KEYS("keys"),
        LOCKS("locks"),
        MERCHANTS("merchants"),
        MERCHANTS_CONFIGURATION("merchantConfigs"),
        PARKING_SPOTS("parkingSpots"),
        PAYMENT_CONFIGURATIONS("paymentConfigurations"),
        POOLS("pools"),
        RESERVATIONS("reservations"),
        SUBSCRIPTION_PLANS("subscriptionPlans"),
        SUBSCRIPTIONS("subscriptions"),
        USERS("users"),
        PICK_UP_BIKE_REQUESTS("pickUpBikeRequests"),
        DROP_OFF_BIKE_REQUESTS("dropOffBikeRequests"),
        LOCKERS("lockers"),
        USER_DELETION_REQUESTS("userDeletionRequests")
    }

    sealed class Category {
        data class Bikes(val parkingSpotId: String? = null) : Category()
        data class ChargingConfiguration(val merchantId: String) : Category()
        data class Journeys(val userId: String) : Category()
        data class Keys(val lockId: String) : Category()
        object Locks : Category()
        object Merchants : Category()
        data class MerchantPaymentConfiguration(val merchantId: String) : Category()
        data class ParkingSpots(val poolId: String? = null) : Category()
        data class PaymentConfiguration(val subscriptionPlanId: String) : Category()
        object Pools : Category()
        data class Reservations(val userId: String? = null) : Category()
        object SubscriptionPlans : Category()
        data class Subscriptions(val userId: String) : Category()
        object Users : Category()
        object DeleteUser : Category()

        data class PickupBikeRequest(val parkingSpotId: String? = null) : Category()
        data class DropOffBikeRequest(val parkingSpotId: String) : Category()
        data class Lockers(val parkingSpotId: String?) : Category()

        /**
         * Nested categories build a subcollection path from their parent id. For example,
         * Keys("L1") gives "locks/L1/keys" and Subscriptions("U7") gives "users/U7/subscriptions".
         */
        private fun collectionPath(): String = when (this) {
            is Bikes -> Collection.BIKES.path
            is ChargingConfiguration -> Collection.MERCHANTS.path + "/${this.merchantId}/" + Collection.MERCHANTS_CONFIGURATION.path
            is Journeys -> Collection.JOURNEYS.path
            is Keys -> Collection.LOCKS.path + "/${this.lockId}/" + Collection.KEYS.path
            is Locks -> Collection.LOCKS.path
            is Merchants -> Collection.MERCHANTS.path
            is MerchantPaymentConfiguration -> Collection.MERCHANTS.path + "/${this.merchantId}/" + Collection.MERCHANTS_CONFIGURATION.path
            is ParkingSpots -> Collection.PARKING_SPOTS.path
            is PaymentConfiguration -> Collection.SUBSCRIPTION_PLANS.path + "/${this.subscriptionPlanId}/" + Collection.PAYMENT_CONFIGURATIONS.path
            is Pools -> Collection.POOLS.path
            is Reservations -> Collection.RESERVATIONS.path
            is SubscriptionPlans -> Collection.SUBSCRIPTION_PLANS.path
            is Subscriptions -> Collection.USERS.path + "/${this.userId}/" + Collection.SUBSCRIPTIONS.path
            is Users -> Collection.USERS.path
            /**
             * DeleteUser is an object, so matching by equality finds its single instance.
             */
            DeleteUser -> Collection.USER_DELETION_REQUESTS.path

            is PickupBikeRequest -> Collection.PARKING_SPOTS.path + "/" + this.parkingSpotId + "/" + Collection.PICK_UP_BIKE_REQUESTS.path
            is DropOffBikeRequest -> Collection.PARKING_SPOTS.path + "/" + this.parkingSpotId + "/" + Collection.DROP_OFF_BIKE_REQUESTS.path
            is Lockers -> Collection.PARKING_SPOTS.path + "/" + this.parkingSpotId + "/" + Collection.LOCKERS.path
        }

        /**
         * For example, Keys("L1").documentPath("K9") gives "locks/L1/keys/K9".
         */
        private fun documentPath(uid: String): String = collectionPath() + "/$uid"

        fun collection(): CollectionReference = Firebase.firestore.collection(collectionPath())

        fun document(uid: String): DocumentReference = Firebase.firestore.document(documentPath(uid))

        /**
         * Filters compare the field to a DocumentReference, so the stored field must hold a
         * reference, not an id string. For example, Bikes("P1") queries bikes where parkingSpot
         * equals the reference parkingSpots/P1, and Bikes() queries the whole collection.
         */
        fun query(): Query = when (this) {
            is Bikes -> parkingSpotId?.let {
                collection().where(Field.PARKING_SPOT.value, Firebase.firestore.collection(Collection.PARKING_SPOTS.path).document(it))
            } ?: collection()
            is ChargingConfiguration -> collection()
            is Journeys -> collection().where(Field.USER.value, Firebase.firestore.collection(Collection.USERS.path).document(this.userId))
            is Keys -> collection()
            is Locks -> collection()
            is MerchantPaymentConfiguration -> collection()
            is Merchants -> collection()
            is ParkingSpots -> poolId?.let {
                collection().where(Field.POOL.value, Firebase.firestore.collection(Collection.POOLS.path).document(it))
            } ?: collection()
            is PaymentConfiguration -> collection()
            is Pools -> collection()
            is Reservations -> userId?.let {
                collection().where(Field.USER.value, Firebase.firestore.collection(Collection.USERS.path).document(it))
            } ?: collection()
            is SubscriptionPlans -> collection()
            is Subscriptions -> collection()
            is Users -> collection()
            DeleteUser -> collection()

            is PickupBikeRequest -> collection()
            is DropOffBikeRequest -> collection()
            is Lockers -> collection()
        }
    }

    /**
     * These strings must match the serialized property names in the stored documents, or queries
     * and field updates miss.
     */
    enum class Field(val value: String) {
        ACTIVATION_TIMESTAMP("activationTimestamp"),
        ACTIVATION_TIMESTAMP_LOCAL("activationTimestampLocal"),
        ACTIVE("active"),
        CANCELLED("cancelled"),
        CANCELLED_TIMESTAMP("cancelledTimestamp"),
        CANCELLED_TIMESTAMP_LOCAL("cancelledTimestampLocal"),
        CHARGING_CONFIGURATION("charging"),
        CREATION_TIMESTAMP("creationTimestamp"),
        DEACTIVATION_TIMESTAMP("deactivationTimestamp"),
        DEACTIVATION_TIMESTAMP_LOCAL("deactivationTimestampLocal"),
        LAST_KNOWN_LOCATION("lastKnownLocation"),
        PARKING_SPOT("parkingSpot"),
        PUBLIC("public"),
        STATUS("status"),
        MERCHANT("merchant"),
        POOL("pool"),
        SEQUENCE("sequence"),
        STATUS_UPDATES("statusUpdates"),
        UID("uid"),
        USER("user"),
        UPDATED_TIMESTAMP("updatedTimestamp"),
        MAJOR_VERSION("majorVersion"),
        MINOR_VERSION("minorVersion")
    }
}
