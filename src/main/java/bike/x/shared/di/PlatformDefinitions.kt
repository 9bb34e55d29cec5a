package bike.x.shared.di

import kotlin.coroutines.CoroutineContext
import org.koin.core.qualifier.named

/**
 * Names the CoroutineContext that FirestoreService runs its flows on.
 */
val FIRESTORE_COROUTINE_CONTEXT = named("FIRESTORE_COROUTINE_CONTEXT")

/**
 * Names the minimum distance, in metres, between two location updates.
 */
val MIN_LOCATION_UPDATE_DISTANCE = named("MIN_LOCATION_UPDATE_DISTANCE")

/**
 * The values each platform hands to the shared module.
 */
class PlatformDefinitions(
    val coroutineContextDefinition: () -> CoroutineContext,
    val minLocationUpdateDistance: Float,
)
