/*
 * Walks ProfileScreen through one signed-in session: verifying the email, changing the standard,
 * sending feedback, then signing out. SessionViewModel starts from an InMemoryTokenStore holding a
 * token and from mockUser. A flag held in Compose state switches the content to SearchScreen,
 * which takes the session user's standard. That switch checks that a changed standard reaches
 * Discover's searches, since the repository wrapper records the standard passed to each searchText
 * call.
 */
package com.melbelix.halalfinder.profile

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.InMemoryTokenStore
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.data.mockUser
import com.melbelix.halalfinder.data.standard
import com.melbelix.halalfinder.search.SearchScreen
import com.melbelix.halalfinder.session.SessionViewModel
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun verifiesEmailChangesStandardSendsFeedbackAndSignsOut() {
        // Standard passed to each text search, in order; an entry is null when a search ran
        // without one.
        val searched = mutableListOf<HalalStandard?>()
        val mock = MockRestaurantRepository()
        val repository = object : RestaurantRepository by mock {
            override suspend fun searchText(query: String, prayerSpaceOnly: Boolean, standard: HalalStandard?) =
                mock.searchText(query, prayerSpaceOnly, standard).also { searched += standard }
        }
        val session = SessionViewModel(repository, InMemoryTokenStore("t"), TokenProvider(), mockUser)
        // Kept in Compose state so that setting it recomposes the content into the other screen.
        var onDiscover by mutableStateOf(false)
        rule.setContent {
            // Discover follows the signed-in user's standard, as the nav graph joins them.
            val state by session.uiState.collectAsStateWithLifecycle()
            if (onDiscover) SearchScreen(repository, standard = state.currentUser?.standard)
            else ProfileScreen(session, repository)
        }

        assertTrue(rule.shows("Amina"))
        assertTrue(rule.shows("Vouches") && rule.shows("12"))

        rule.tap("Send code")
        // The code goes into the first text field on the page.
        rule.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput("123456")
        rule.tap("Verify")
        assertTrue(rule.shows("Email verified"))
        assertFalse(rule.shows("Verify your email"))

        rule.tap("Seafood & Vegetarian Only")
        // Tapping a level updates the session's user at once; the check reads uiState rather than
        // the screen.
        assertEquals(HalalLevel.SEAFOOD_VEGETARIAN_ONLY, session.uiState.value.currentUser!!.minHalalLevel)

        // The feedback box is the second text field.
        rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("Please add more places in Leeds.")
        rule.tap("Send")
        assertTrue(rule.shows("Thanks — your message was sent."))

        onDiscover = true
        // Waits for the switch to Discover and the search it runs before reading the last recorded
        // standard.
        rule.waitForIdle()
        assertEquals(HalalLevel.SEAFOOD_VEGETARIAN_ONLY, searched.last()!!.minHalalLevel)

        onDiscover = false
        // Switches back to the profile before signing out so that the Sign out button is composed.
        rule.waitForIdle()
        rule.tap("Sign out")
        assertNull(session.uiState.value.currentUser)
    }
}
