package bike.x.shared.service

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent

/**
 * Resolves [T] lazily from the root scope of Koin, on first access.
 */
@OptIn(KoinInternalApi::class)
inline fun <reified T : Any> KoinComponent.safeInject(): Lazy<T> = lazy {
    getKoin().scopeRegistry.rootScope.get<T>()
}
