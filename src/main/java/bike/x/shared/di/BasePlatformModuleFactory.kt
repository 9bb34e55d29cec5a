/*
 * Builds a Koin module from the subclass's declaration lambda, then adds two qualified singletons,
 * a coroutine context and a float distance, taken from the subclass's platform definitions.
 */
package bike.x.shared.di

import kotlin.coroutines.CoroutineContext
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Base platform module wiring. Concrete platforms supply the declaration lambda and definitions.
 */
abstract class BasePlatformModuleFactory {

    abstract val declaration: Module.() -> Unit

    abstract fun platformDefinitions(): PlatformDefinitions

    fun createModule(): Module = module {
        declaration()
        // Both singletons capture this one definitions object, so platformDefinitions() runs once
        // for each createModule call.
        val definitions = platformDefinitions()
        single<CoroutineContext>(FIRESTORE_COROUTINE_CONTEXT) { definitions.coroutineContextDefinition() }
        single<Float>(MIN_LOCATION_UPDATE_DISTANCE) { definitions.minLocationUpdateDistance }
    }
}
