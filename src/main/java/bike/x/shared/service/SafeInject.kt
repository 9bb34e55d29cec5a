package bike.x.shared.service

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Resolves [T] lazily from Koin, on first access.
 */
inline fun <reified T : Any> KoinComponent.safeInject(): Lazy<T> = inject()
