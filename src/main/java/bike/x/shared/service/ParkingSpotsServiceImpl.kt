/*
 * Serves parking spots from Firestore, converting ParkingSpotData to ParkingSpot. The spot list
 * follows auth state: flatMapLatest swaps between the whole collection when signed in and the
 * public-only query when signed out, cancelling the previous query on each switch. The same public
 * query also answers whether any public spot exists.
 */
package bike.x.shared.service

import bike.x.shared.models.data.ParkingSpot
import bike.x.shared.models.data.ParkingSpotData
import dev.gitlive.firebase.firestore.where
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent

@OptIn(ExperimentalCoroutinesApi::class)
class ParkingSpotsServiceImpl : ParkingSpotsService, KoinComponent {

    private val firestoreService: FirestoreService by safeInject()
    private val userAuthService: UserAuthService by safeInject()

    /**
     * filterNotNull drops null snapshots, so a missing spot keeps the flow silent rather than
     * emitting null.
     */
    override fun parkingSpot(parkingSpotId: String): Flow<ParkingSpot> =
        firestoreService.fetchDocumentSnapshot<ParkingSpotData>(FirestoreService.Category.ParkingSpots().document(parkingSpotId))
            .filterNotNull()
            .map { ParkingSpot(it) }

    override val parkingSpots: Flow<List<ParkingSpot>>
        get() = userAuthService.authUserState.flatMapLatest { authUserState ->
            when (authUserState) {
                is AuthUserState.LoggedIn -> firestoreService.fetchCollectionSnapshot<ParkingSpotData>(FirestoreService.Category.ParkingSpots())
                AuthUserState.NotLoggedIn -> publicParkingSpots
            }
        }.map { parkingSpots -> parkingSpots.map { ParkingSpot(it) } }

    /**
     * Runs its own public query whatever the sign-in state; an empty result gives false.
     */
    override val hasPublicParkingSpots: Flow<Boolean>
        get() = publicParkingSpots.map { it.isNotEmpty() }

    /**
     * The active parking spots marked public.
     */
    private val publicParkingSpots: Flow<List<ParkingSpotData>>
        get() = firestoreService.fetchCollectionSnapshot(FirestoreService.Category.ParkingSpots()) {
            it.where(FirestoreService.Field.PUBLIC.value, true)
        }
}
