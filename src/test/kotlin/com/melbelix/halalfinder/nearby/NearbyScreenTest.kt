/*
 * Tests NearbyScreen under Robolectric with location granted. The repository wrapper records every
 * sort it is asked for and, for TRUST, orders the mock results by trust score, highest first. Card
 * order on screen is read from the y position of each name's node. The test therefore checks both
 * that a chip triggers a new query and that the list is redrawn in the new order.
 */
package com.melbelix.halalfinder.nearby

import android.Manifest
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.MockLocationProvider
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.NearbyResult
import com.melbelix.halalfinder.data.NearbySort
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NearbyScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /** Where a card's name is drawn; below everything when it isn't composed. */
    private fun top(name: String) =
        rule.onAllNodesWithText(name).fetchSemanticsNodes().firstOrNull()?.positionInRoot?.y ?: Float.MAX_VALUE

    @Test
    fun loadsResultsAndASortChipReordersByRequerying() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val sorts = mutableListOf<NearbySort>()
        val mock = MockRestaurantRepository()
        val repository = object : RestaurantRepository by mock {
            override suspend fun searchNearby(lat: Double, lng: Double, radiusMeters: Int, sort: NearbySort, standard: HalalStandard?): List<NearbyResult> {
                sorts += sort
                val results = mock.searchNearby(lat, lng, radiusMeters, sort, standard)
                // The reordering happens here rather than in the mock, so a new order on screen
                // can only come from a second query.
                return if (sort == NearbySort.TRUST) results.sortedByDescending { it.restaurant.trustProfile.trustScore } else results
            }
        }
        rule.setContent { NearbyScreen(repository, MockLocationProvider()) }

        // A distance label appearing shows that the first results have loaded.
        assertTrue(rule.shows("190 m"))
        assertTrue(top("Saffron House") < top("Green Fig"))
        rule.tap("Trust")
        assertTrue(top("Green Fig") < top("Saffron House"))
        // One query runs on open with DISTANCE and one more after the chip tap, so the chip sends
        // a new query rather than sorting the list it has.
        assertEquals(listOf(NearbySort.DISTANCE, NearbySort.TRUST), sorts)
    }
}
