/*
 * Flattens the bike types of every subscription's plan into one list and emits a new list whenever
 * any plan flow emits.
 */
package bike.x.shared.service

import bike.x.shared.models.BikeType
import bike.x.shared.models.data.Subscription
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<List<BikeType>>.emitBikeTypesOf(subscriptions: List<Subscription>) {
    val plans = subscriptions.map { it.subPlan }
    return emitAll(
        if (plans.isEmpty()) {
            flowOf(emptyList())
        } else {
            combine(*plans.toTypedArray()) {
                it.toList().flatMap { plan -> plan.bikeTypes }
            }
        },
    )
}
