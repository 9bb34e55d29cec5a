/*
 * Checks the home screen's activity banner for a journey started while MainActivity is shown. The
 * banner's rows are collected as they change, and a journey on bike-2 at spot-lockers is started.
 * After frames are drawn, the rows must have gone from the loading row to the journey row. Tapping
 * that row twice then switches the home route to the parking spot and back to Root.
 */
package bike.x.profile

import bike.x.AppHost
import bike.x.shared.navigation.HomeRoutingNavigator
import bike.x.shared.navigation.HomeRoutingNavigator.RoutingState
import bike.x.shared.service.BikesService
import bike.x.shared.service.JourneysService
import bike.x.shared.viewModels.home.HomeViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemLoadingViewModel
import bike.x.shared.viewModels.home.topBanner.row.ActivityBannerJourneyItemViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityBannerTest {

    @After
    fun close() = AppHost.close()

    @Test
    fun activeJourneyShowsItsRowWhichSelectsItsParkingSpot() {
        val activity = Screen.launchSignedIn()
        val koin = KoinPlatform.getKoin()
        val rows = mutableListOf<Any>()
        // Unconfined collection appends each emitted list at once, so each step of the rows is
        // recorded, not just the last.
        MainScope().launch(Dispatchers.Unconfined) {
            activity.getViewModel<HomeViewModel>().activityBannerItems.stateFlow.collect { rows.addAll(it) }
        }
        // Waiting for bike-2 suspends, so the start runs in its own coroutine and proceeds while
        // the frames are drawn.
        MainScope().launch {
            koin.get<JourneysService>().start(koin.get<BikesService>().bikeById("bike-2").filterNotNull().first(), "spot-lockers", null, null)
        }
        Screen.frame(activity)

        // The loading row until the bike is read, then the journey's row.
        assertEquals(listOf(ActivityBannerJourneyItemLoadingViewModel::class, ActivityBannerJourneyItemViewModel::class), rows.map { it::class })
        // The row's node shows the bike name, then the spot name.
        assertEquals(listOf("E-bike", "Central Station Lockers"), Screen.texts(Screen.node(activity, "E-bike")))
        val route = koin.get<HomeRoutingNavigator>().routingState
        Screen.tap(activity, "E-bike")
        assertEquals(RoutingState.ParkingSpot("spot-lockers"), route.value)
        // A second tap on the same row goes back to Root.
        Screen.tap(activity, "E-bike")
        assertEquals(RoutingState.Root, route.value)
    }
}
