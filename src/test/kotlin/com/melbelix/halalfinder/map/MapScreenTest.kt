/*
 * Tests MapScreen and MapViewModel under Robolectric, with location permission granted before each
 * test. The open helper wraps MockRestaurantRepository so that each nearby search records its
 * radius and returns nothing below foundFrom, which lets a test force the widening steps. The
 * helper builds the view model outside the composable so the test can call it directly. Other
 * tests hold search replies with CompletableDeferred to control which finishes first, or pass a
 * LocationProvider that throws.
 */
package com.melbelix.halalfinder.map

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.LocationException
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.MockLocationProvider
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.NearbyResult
import com.melbelix.halalfinder.data.NearbySort
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.shows
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val mock = MockRestaurantRepository()
    /**
     * Radius of each searchNearby call, in call order; filled by the wrapper in open.
     */
    private val radii = mutableListOf<Int>()
    /**
     * Id that the last card click passed to onOpenRestaurant.
     */
    private var opened: String? = null

    @Before
    fun grantLocation() {
        // Granted on the shadow application before any test composes the screen or asks for
        // location.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun open(locationProvider: LocationProvider = MockLocationProvider(), foundFrom: Int = 0): MapViewModel {
        val repository = object : RestaurantRepository by mock {
            override suspend fun searchNearby(lat: Double, lng: Double, radiusMeters: Int, sort: NearbySort, standard: HalalStandard?): List<NearbyResult> {
                radii += radiusMeters
                // With the default foundFrom of 0, every radius gets the mock results.
                return if (radiusMeters >= foundFrom) mock.searchNearby(lat, lng, radiusMeters, sort, standard) else emptyList()
            }
        }
        val viewModel = MapViewModel(repository, locationProvider)
        rule.setContent { MapScreen(repository, locationProvider, onOpenRestaurant = { opened = it }, viewModel = viewModel) }
        return viewModel
    }

    @Test
    fun loadsNearbyPinsAndAPinsCardOpensThePlace() {
        val viewModel = open()
        assertTrue(rule.shows("5 halal spots"))
        rule.runOnUiThread { viewModel.select("green-fig") } // what tapping its pin does
        rule.onNodeWithText("Green Fig").performClick()
        assertEquals("green-fig", opened)
    }

    @Test
    fun anEmptyRingWidensTo20Then50Km() {
        // Radii of 5 km and 20 km return nothing; 50 km is the first radius to reach foundFrom.
        open(foundFrom = 50_000)
        assertTrue(rule.shows("Widened to 50 km to find nearby spots."))
        // Widening stops at the first radius that returns results, so there are exactly three
        // calls.
        assertEquals(listOf(5_000, 20_000, 50_000), radii)
    }

    @Test
    fun aSlowerEarlierAreaSearchNeitherEndsTheLoadingNorReplacesTheNewerArea() {
        val replies = mutableListOf<CompletableDeferred<List<NearbyResult>>>()
        val repository = object : RestaurantRepository by mock {
            // Each call waits on its own deferred, added in call order, so the test decides which
            // search finishes first.
            override suspend fun searchNearby(lat: Double, lng: Double, radiusMeters: Int, sort: NearbySort, standard: HalalStandard?) =
                CompletableDeferred<List<NearbyResult>>().also { replies += it }.await()
        }
        // All mock results, loaded directly so the replies can return either the full list or one
        // item.
        val all = runBlocking { mock.searchNearby(0.0, 0.0, 5_000, NearbySort.DISTANCE, null) }
        val viewModel = MapViewModel(repository, MockLocationProvider())
        viewModel.searchArea(Coordinate(37.76, -122.42))
        viewModel.searchArea(Coordinate(37.80, -122.27))
        // The older area finishing first must leave loading on, because the newer search is still
        // running.
        replies[0].complete(all)
        assertTrue(viewModel.uiState.value.loading)
        replies[1].complete(all.take(1))
        assertFalse(viewModel.uiState.value.loading)
        // Only the newer area's one-item list is kept.
        assertEquals(all.take(1), viewModel.uiState.value.results)
    }

    @Test
    fun deniedLocationShowsItsMessage() {
        open(locationProvider = object : LocationProvider {
            // Throwing LocationException from currentLocation should produce the location-off
            // message.
            override suspend fun currentLocation() = throw LocationException("Location permission not granted")
        })
        assertTrue(rule.shows("Location is off. Turn it on to see halal spots on the map."))
        // No nearby search is sent once the location lookup has failed.
        assertEquals(emptyList<Int>(), radii)
    }
}
