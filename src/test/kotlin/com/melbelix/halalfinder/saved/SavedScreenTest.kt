/*
 * Tests SavedScreen and SavedViewModel with MockRestaurantRepository. Saved places are split into
 * a needs-recheck list and a healthy list, and the Still halal button moves a place from the first
 * list to the second. A second test holds a confirmation open with a CompletableDeferred while a
 * load runs. It checks that the confirmation is sent once and that confirmingId clears when it
 * finishes.
 */
package com.melbelix.halalfinder.saved

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.shows
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun splitsIntoRecheckAndSavedAndStillHalalRecordsAConfirmation() {
        val repository = MockRestaurantRepository()
        val viewModel = SavedViewModel(repository)
        rule.setContent { SavedScreen(repository, viewModel = viewModel) }

        assertTrue(rule.shows("NEEDS A RE-CHECK"))
        // The lists are compared as ordered lists, so the order the view model produces is checked
        // as well as which places are in each list.
        assertEquals(listOf("anatolia-grill", "saffron-house"), viewModel.uiState.value.needsRecheck.map { it.id })
        assertEquals(listOf("zaytoun", "nusayba-kitchen"), viewModel.uiState.value.healthy.map { it.id })

        // The first Still halal? button is clicked, and the next line expects that entry to leave
        // the recheck list.
        rule.onAllNodesWithText("Still halal?")[0].performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(listOf("saffron-house"), viewModel.uiState.value.needsRecheck.map { it.id })
        // The confirmed place moves into the healthy list rather than disappearing.
        assertTrue("anatolia-grill" in viewModel.uiState.value.healthy.map { it.id })
    }

    @Test
    fun aConfirmationIsSentOnceWhenALoadLandsMeanwhile() {
        val mock = MockRestaurantRepository()
        val sent = CompletableDeferred<Unit>()
        val confirmations = mutableListOf<String>()
        val viewModel = SavedViewModel(object : RestaurantRepository by mock {
            // Records each id, then suspends until sent completes, so the load runs while the
            // confirmation is still pending.
            override suspend fun confirmRestaurant(id: String, positive: Boolean): Restaurant {
                confirmations += id
                sent.await()
                return mock.confirmRestaurant(id, positive)
            }
        })
        viewModel.confirm("saffron-house", positive = true)
        // A load started while the confirmation is pending must not send it again.
        viewModel.load()
        sent.complete(Unit)
        assertEquals(listOf("saffron-house"), confirmations)
        // confirmingId is back to null once the held confirmation completes.
        assertEquals(null, viewModel.uiState.value.confirmingId)
    }
}
