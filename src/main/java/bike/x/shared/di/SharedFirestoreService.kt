/*
 * Koin definition that creates FirestoreService with the CoroutineContext registered under the
 * FIRESTORE_COROUTINE_CONTEXT qualifier, which must be present in the graph.
 */
package bike.x.shared.di

import bike.x.shared.service.FirestoreService
import kotlin.coroutines.CoroutineContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SharedFirestoreService : (Scope, ParametersHolder) -> FirestoreService {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FirestoreService = FirestoreService(
        scope.get<CoroutineContext>(FIRESTORE_COROUTINE_CONTEXT),
    )
}
