/*
 * Tests SearchScreen and SearchViewModel: listing results and narrowing them with a chip,
 * rerunning the search when prayer space is toggled, dropping a reply that arrives out of order,
 * and the error text on failure. The open helper records every searchText call as a pair of query
 * and prayer-space flag, and it can make every call throw.
 */
package com.melbelix.halalfinder.search

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1200dp")
class DiscoverTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Each searchText call as a query and its prayer-space flag, in call order.
     */
    private val searches = mutableListOf<Pair<String, Boolean>>()

    private fun open(fail: Boolean = false) {
        val mock = MockRestaurantRepository()
        val repository = object : RestaurantRepository by mock {
            override suspend fun searchText(query: String, prayerSpaceOnly: Boolean, standard: HalalStandard?): List<Restaurant> {
                searches += query to prayerSpaceOnly
                // error throws IllegalStateException, which the screen has to turn into its
                // connection message.
                if (fail) error("offline")
                return mock.searchText(query, prayerSpaceOnly, standard)
            }
        }
        rule.setContent { SearchScreen(repository) }
    }

    /**
     * Replaces the whole field text and then sends the keyboard action, the way a user submits a
     * search.
     */
    private fun search(query: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(query)
        rule.onNode(hasSetTextAction()).performImeAction()
    }

    @Test
    fun searchListsResultsAndAChipNarrowsThem() {
        open()
        search("Mission")
        assertTrue(rule.shows("Zaytoun") && rule.shows("Saffron House"))
        // Certified matches both the chip and the cards' badges; the first match is the chip
        // because it sits above the cards.
        rule.onAllNodesWithText("Certified")[0].performClick() // the chip, above the cards' badges
        assertTrue(rule.shows("Zaytoun"))
        assertFalse(rule.shows("Saffron House"))
    }

    @Test
    fun prayerSpaceRerunsTheSearchAndOneCharacterRunsNothing() {
        open()
        rule.tap("Prayer space")
        // A one-character query starts no search, so only the screen's opening search and its
        // prayer-space rerun are recorded.
        search("Z")
        rule.waitForIdle()
        // The opening search uses the screen's default query with the flag off, and the toggle
        // reruns that query with the flag on.
        assertEquals(listOf("Istanbul" to false, "Istanbul" to true), searches)
    }

    @Test
    fun anEarlierSearchFinishingLastIsDroppedAndEachSearchIsSentOnce() {
        val mock = MockRestaurantRepository()
        val replies = mutableListOf<CompletableDeferred<List<Restaurant>>>()
        val viewModel = SearchViewModel(object : RestaurantRepository by mock {
            override suspend fun searchText(query: String, prayerSpaceOnly: Boolean, standard: HalalStandard?) =
                CompletableDeferred<List<Restaurant>>().also { replies += it }.await()
        })
        val all = runBlocking { mock.searchText("Mission", false, null) }
        viewModel.onQueryChange("Mission")
        viewModel.search()
        viewModel.togglePrayerSpace()
        // The newer reply arrives first and the older one second; the older reply must not
        // overwrite the newer results.
        replies[1].complete(all.take(1))
        replies[0].complete(all)
        assertEquals(all.take(1), viewModel.uiState.value.results)
        // Two calls in total: search sends once and the toggle reruns once, with no repeats.
        assertEquals(2, replies.size)
    }

    @Test
    fun aFailureShowsTheError() {
        open(fail = true)
        // Any exception from searchText shows this fixed message rather than the exception text.
        assertTrue(rule.shows("Couldn't reach HalalFinder. Check your connection and try again."))
    }
}
