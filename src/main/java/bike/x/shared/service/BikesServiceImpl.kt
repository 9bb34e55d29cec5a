/*
 * Reads bikes from Firestore, converting each emitted BikeData snapshot to Bike, so collectors see
 * a new value on every stored change.
 */
package bike.x.shared.service

import bike.x.shared.models.data.Bike
import bike.x.shared.models.data.BikeData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BikesServiceImpl : BikesService, KoinComponent {

    private val firestoreService: FirestoreService by inject()

    override fun bikeById(bikeId: String): Flow<Bike?> =
        firestoreService.fetchDocumentSnapshot<BikeData>(FirestoreService.Category.Bikes().document(bikeId))
            .map { data -> data?.let { Bike(it) } }

    /**
     * Choosing the spot's bikes is left to the Bikes category query; this map only converts each
     * list.
     */
    override fun bikesAtParkingSpot(parkingSpotId: String): Flow<List<Bike>> =
        firestoreService.fetchCollectionSnapshot<BikeData>(FirestoreService.Category.Bikes(parkingSpotId))
            .map { bikes -> bikes.map { Bike(it) } }
}
