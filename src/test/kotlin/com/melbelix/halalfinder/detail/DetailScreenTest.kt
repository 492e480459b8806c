/*
 * Drives DetailScreen under Robolectric with the Compose test rule and MockRestaurantRepository.
 * One test checks that each action on the page changes what it shows. Another checks that a place
 * still loading is fetched once. A third checks that signed-out writes call the sign-in callback
 * instead. The shows and tap helpers find nodes by their text.
 */
package com.melbelix.halalfinder.detail

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DetailScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Incremented by the onSignIn lambda; only the signed-out test reads it.
     */
    private var signInRequests = 0

    private fun open(isAuthenticated: Boolean) = rule.setContent {
        DetailScreen("zaytoun", onBack = {}, MockRestaurantRepository(), isAuthenticated, onSignIn = { signInRequests++ })
    }

    @Test
    fun showsThePlaceAndEachActionChangesWhatItShows() {
        open(isAuthenticated = true)
        assertTrue(rule.shows("Zaytoun"))
        // The open status follows the real clock, so either the open label or the closed label is
        // accepted.
        assertTrue(rule.shows("Open now · Closes 11 PM") || rule.shows("Closed · Opens 11 AM"))
        assertTrue(rule.shows("Fully Halal · Certified by Halal Monitoring Committee"))
        assertTrue(rule.shows("Omar K."))

        rule.tap("Save")
        assertTrue(rule.shows("Saved"))
        rule.tap("Still halal")
        assertTrue(rule.shows("Thanks for confirming!"))
        rule.tap("Vouch")
        assertTrue(rule.shows("2 of 3 vouches to community-verify"))

        // The star is found by its content description and scrolled into view before the click.
        rule.onNodeWithContentDescription("4 stars").performScrollTo().performClick()
        // The review box is picked by index as the second text field, so adding a field above it
        // shifts this index.
        rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("Lamb was great")
        rule.tap("Post review")
        assertTrue(rule.shows("Lamb was great"))

        rule.tap("Report this place")
        assertTrue(rule.shows("Thanks — our team will take a look."))
        rule.tap("OK")
        assertFalse(rule.shows("Thanks — our team will take a look."))

        rule.tap("Share")
        // Share starts a chooser activity; the send intent sits inside it as EXTRA_INTENT, and its
        // text is the name followed by location parts.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Zaytoun, Mission District, San Francisco", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun thePlaceIsFetchedOnceWhileItsReviewsLoadBeside() {
        val mock = MockRestaurantRepository()
        val fetched = CompletableDeferred<Unit>()
        var fetches = 0
        // Everything is delegated to the mock except getRestaurant, which counts calls and
        // suspends until fetched completes, so both load calls start while the place is still
        // pending.
        val viewModel = DetailViewModel(object : RestaurantRepository by mock {
            override suspend fun getRestaurant(id: String): Restaurant {
                fetches++
                fetched.await()
                return mock.getRestaurant(id)
            }
        })
        viewModel.load("zaytoun")
        viewModel.loadReviews("zaytoun")
        // A single fetch after both calls means loadReviews did not request the place again while
        // load's request was still pending.
        fetched.complete(Unit)
        assertEquals(1, fetches)
        assertEquals("Zaytoun", viewModel.uiState.value.restaurant?.name)
    }

    @Test
    fun signedOutWritesLeadToSignIn() {
        open(isAuthenticated = false)
        rule.tap("Save")
        rule.tap("Still halal")
        rule.tap("Vouch")
        // Several nodes read Report, so the first match is clicked.
        rule.onAllNodesWithText("Report")[0].performScrollTo().performClick()
        // Each of the four writes called onSignIn once.
        assertEquals(4, signInRequests)
        // Save keeps its unsaved label and no thanks message appears, so none of the writes went
        // through.
        assertTrue(rule.shows("Save"))
        assertFalse(rule.shows("Thanks for confirming!"))
    }
}
