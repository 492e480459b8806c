package com.melbelix.halalfinder.auth

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.melbelix.halalfinder.data.InMemoryTokenStore
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.session.SessionViewModel
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun resetsThePasswordInTwoStepsThenSignsIn() {
        val resets = mutableListOf<List<String>>()
        val mock = MockRestaurantRepository()
        val repository = object : RestaurantRepository by mock {
            override suspend fun resetPassword(email: String, code: String, password: String) {
                resets += listOf(email, code, password)
            }
        }
        val session = SessionViewModel(repository, InMemoryTokenStore(), TokenProvider())
        rule.setContent { AuthScreen(session, repository) }
        fun field(index: Int, text: String) = rule.onAllNodes(hasSetTextAction())[index].performScrollTo().performTextInput(text)

        rule.tap("Forgot password?")
        field(0, " amina@example.com ")
        rule.tap("Send code")
        field(0, "12-34 56")
        field(1, "new-secret-9")
        rule.tap("Reset password")

        assertEquals(listOf(listOf("amina@example.com", "123456", "new-secret-9")), resets)
        assertTrue(rule.shows("Password reset. Sign in with your new password."))
        field(0, "amina@example.com")
        field(1, "new-secret-9")
        rule.tap("Sign in")
        assertTrue(session.uiState.value.isAuthenticated)
    }
}
