/*
 * Tests SessionViewModel against a MockWebServer. Sign-in keeps the token, and a later session
 * restores it as a bearer header. A failing restore signs out. Registering hands the locally saved
 * standard to the new account. Each auth failure code shows its own message. Replies are queued
 * before the requests that use them and read back in order; eventually runs the main looper until
 * a condition holds, because session work finishes later than the call that starts it.
 */
package com.melbelix.halalfinder.session

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.melbelix.halalfinder.auth.AuthScreen
import com.melbelix.halalfinder.data.HalalFinderApi
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.InMemoryKeyValueStore
import com.melbelix.halalfinder.data.InMemoryTokenStore
import com.melbelix.halalfinder.data.LocalStandardStore
import com.melbelix.halalfinder.data.RemoteRestaurantRepository
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.shows
import com.melbelix.halalfinder.tap
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val server = MockWebServer()
    /**
     * Shared by every session built within a test, so a second session sees the token the first
     * one saved.
     */
    private val tokenStore = InMemoryTokenStore()

    @After
    fun stop() = server.shutdown()

    /**
     * level fills minHalalLevel, so a reply can carry a user with a changed standard.
     */
    private fun user(level: String = "self_reported") =
        """{"id":"u1","email":"amina@example.com","displayName":"Amina","minHalalLevel":"$level"}"""

    /**
     * Queued replies answer requests in the order they arrive; the body defaults to an empty JSON
     * object.
     */
    private fun reply(code: Int, body: String = "{}") = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    private fun session(localStandard: LocalStandardStore? = null): SessionViewModel {
        // The same provider goes to both the API client and the view model, and the test below
        // expects requests from this client to carry the stored token as a bearer header.
        val tokenProvider = TokenProvider()
        val api = HalalFinderApi.create(server.url("/").toString(), tokenProvider)
        // The null user makes the session start signed out; localStandard is given only in the
        // registration test.
        return SessionViewModel(RemoteRestaurantRepository(api), tokenStore, tokenProvider, null, localStandard)
    }

    private fun signIn(session: SessionViewModel, register: Boolean) {
        // The screen gets a second repository whose client has no token provider; the token is
        // checked through the session's token store instead.
        rule.setContent { AuthScreen(session, RemoteRestaurantRepository(HalalFinderApi.create(server.url("/").toString()))) }
        if (register) rule.tap("New here? Create an account")
        // The first text field takes the email and the second the password.
        rule.onAllNodes(hasSetTextAction())[0].performScrollTo().performTextInput("amina@example.com")
        rule.onAllNodes(hasSetTextAction())[1].performScrollTo().performTextInput("secret-123")
        rule.tap(if (register) "Create account" else "Sign in")
    }

    /**
     * Polls for up to 5 seconds, running pending main-looper work each round, and fails with timed
     * out once the deadline passes.
     */
    private fun eventually(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // A short sleep between rounds lets work on the server and network threads move on.
            Thread.sleep(10)
        }
    }

    @Test
    fun signInKeepsTheTokenAndTheNextStartRestoresItAsABearer() {
        val first = session()
        reply(200, """{"token":"tok-1","user":${user()}}""")
        signIn(first, register = false)
        eventually { first.uiState.value.isAuthenticated }
        assertEquals("/v1/auth/login", server.takeRequest().path)
        assertEquals("tok-1", tokenStore.load())

        // Answers the next session's restore request with a bare user object.
        reply(200, user())
        val next = session()
        next.restore()
        eventually { next.uiState.value.isAuthenticated }
        val me = server.takeRequest()
        assertEquals("/v1/me", me.path)
        // The token saved by the first session arrives as a Bearer header on the me request.
        assertEquals("Bearer tok-1", me.getHeader("Authorization"))
    }

    @Test
    fun aFailingRestoreSignsOut() {
        tokenStore.save("expired")
        reply(401)
        val session = session()
        session.restore()
        // Waits for both the single request and the cleared token, because signing out only
        // happens after the 401 reply has been handled.
        eventually { server.requestCount == 1 && tokenStore.load() == null }
        assertNull(session.uiState.value.currentUser)
    }

    @Test
    fun registeringHandsTheLocalStandardToTheNewAccount() {
        val local = LocalStandardStore(InMemoryKeyValueStore())
        local.saveStandard(HalalStandard(HalalLevel.FULLY_HALAL, requireCertifier = true, zabihahOnly = true, tolerateAlcohol = false))
        val session = session(local)
        // Two replies in order: one for register, then one for the PATCH that sets the standard.
        reply(200, """{"token":"tok-2","user":${user()}}""")
        reply(200, user("fully_halal"))
        signIn(session, register = true)
        eventually { session.uiState.value.isAuthenticated }

        assertEquals("/v1/auth/register", server.takeRequest().path)
        // The PATCH follows register directly and already carries the new token.
        val patch = server.takeRequest()
        assertEquals("PATCH /v1/me", "${patch.method} ${patch.path}")
        assertEquals("Bearer tok-2", patch.getHeader("Authorization"))
        assertEquals(
            """{"minHalalLevel":"fully_halal","requireCertifier":true,"zabihahOnly":true,"tolerateAlcohol":false}""",
            patch.body.readUtf8(),
        )
        // The user from the PATCH reply replaces the one returned by register.
        assertEquals(HalalLevel.FULLY_HALAL, session.uiState.value.currentUser!!.minHalalLevel)
    }

    @Test
    fun authFailuresGiveTheirMessages() {
        val session = session()
        reply(401)
        signIn(session, register = false)
        // A 401 on login gives the wrong-credentials message.
        rule.waitUntil(5_000) { rule.shows("Wrong email or password.") }

        // A 409 on register gives the already-registered message; the fields keep the text typed
        // earlier.
        reply(409)
        rule.tap("New here? Create an account")
        rule.tap("Create account")
        rule.waitUntil(5_000) { rule.shows("That email is already registered.") }

        // A 400 on register gives the validation message.
        reply(400)
        rule.tap("Create account")
        rule.waitUntil(5_000) { rule.shows("Please enter a valid email and a password of at least 8 characters.") }
    }
}
