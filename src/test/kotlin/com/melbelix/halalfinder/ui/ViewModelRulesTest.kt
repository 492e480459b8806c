/*
 * Drives each view model against a repository that throws a chosen failure and checks which
 * message or state the user ends up with. HttpException built from a bare status code and plain
 * IOException are the two failure kinds. Each helper creates a fresh view model, runs one flow and
 * returns its error text, so every assertion sees a single failure. Main is swapped for an
 * unconfined test dispatcher before each test and restored afterwards.
 */
package com.melbelix.halalfinder.ui

import com.melbelix.halalfinder.addplace.AddPlaceViewModel
import com.melbelix.halalfinder.addplace.LocationSource
import com.melbelix.halalfinder.auth.ForgotPasswordStep
import com.melbelix.halalfinder.auth.ForgotPasswordViewModel
import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.EmailVerifyRequestResult
import com.melbelix.halalfinder.data.GeocodeResult
import com.melbelix.halalfinder.data.LocationException
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.MockLocationProvider
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.ReportResult
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.User
import com.melbelix.halalfinder.detail.DetailViewModel
import com.melbelix.halalfinder.profile.ContactViewModel
import com.melbelix.halalfinder.profile.EmailVerificationViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

/** The view models' rules: HTTP statuses to messages, input filtering, failure paths. */
@OptIn(ExperimentalCoroutinesApi::class)
class ViewModelRulesTest {
    /**
     * Coroutines launched on Main then run eagerly on the test thread, so each state can be read
     * straight after the call that changed it.
     */
    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun reset() = Dispatchers.resetMain()

    /**
     * Builds a Retrofit HttpException that carries only the given status and an empty error body
     * with no media type.
     */
    private fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody(null)))

    /** A repository whose every write fails with [failure]. */
    private fun failing(failure: Exception): RestaurantRepository = object : RestaurantRepository by MockRestaurantRepository() {
        // Every method not overridden here still delegates to a fresh MockRestaurantRepository and
        // behaves as the mock does.
        override suspend fun forgotPassword(email: String) = throw failure
        override suspend fun resetPassword(email: String, code: String, password: String) = throw failure
        override suspend fun sendContact(email: String, name: String?, category: String, message: String) = throw failure
        override suspend fun requestEmailVerification(): EmailVerifyRequestResult = throw failure
        override suspend fun confirmEmailVerification(code: String): User = throw failure
        override suspend fun reportReview(id: String, reason: String?): ReportResult = throw failure
        override suspend fun saveRestaurant(id: String) = throw failure
        override suspend fun geocode(query: String): List<GeocodeResult> = throw failure
    }

    /**
     * With reset false this runs the code request, and with reset true it runs the reset. Either
     * way it returns the error left in the state.
     */
    private fun forgotPasswordError(failure: Exception, reset: Boolean = false): String? {
        val viewModel = ForgotPasswordViewModel(failing(failure))
        viewModel.onEmailChange("amina@example.com")
        if (reset) {
            // The code field keeps digits only and at most six of them, so "12-34 567" becomes
            // "123456".
            viewModel.onCodeChange("12-34 567")
            viewModel.onPasswordChange("new-secret")
            assertEquals("123456", viewModel.uiState.value.code)
            viewModel.reset()
        } else {
            viewModel.requestCode()
            // A failed request stays on the REQUEST_CODE step instead of advancing.
            assertEquals(ForgotPasswordStep.REQUEST_CODE, viewModel.uiState.value.step)
        }
        return viewModel.uiState.value.error
    }

    @Test
    fun forgotPasswordMessages() {
        assertEquals("Password reset isn't available yet — please try again later.", forgotPasswordError(http(503)))
        // On the request path a 500 maps to the invalid-email text, while on the reset path a 400
        // means a bad code and a 500 gives the generic text.
        assertEquals("Please enter a valid email address.", forgotPasswordError(http(500)))
        assertEquals("Couldn't reach the server. Try again.", forgotPasswordError(IOException()))
        assertEquals("That code is incorrect or has expired.", forgotPasswordError(http(400), reset = true))
        assertEquals("Something went wrong. Try again.", forgotPasswordError(http(500), reset = true))
    }

    private fun contactError(failure: Exception): String? {
        val viewModel = ContactViewModel(failing(failure), "amina@example.com")
        // Typed input is cut to 4000 characters, so a 5000-character message arrives already
        // within the cap.
        viewModel.onMessageChange("x".repeat(5000))
        assertEquals(4000, viewModel.uiState.value.message.length)
        viewModel.send()
        // A failed send never sets sent.
        assertFalse(viewModel.uiState.value.sent)
        return viewModel.uiState.value.error
    }

    @Test
    fun contactMessages() {
        assertEquals("Please enter a valid email and a message.", contactError(http(400)))
        assertEquals("Feedback isn't available yet — please try again later.", contactError(http(503)))
        assertEquals("Couldn't reach the server. Try again.", contactError(IOException()))
    }

    @Test
    fun emailVerificationMessagesAndAnAlreadyVerifiedAccount() {
        // The same 400 reads as "no email on the account" when requesting and as a bad code when
        // confirming.
        val request = EmailVerificationViewModel(failing(http(400))).apply { requestCode() }
        assertEquals("Add an email to your account before verifying.", request.uiState.value.error)
        val confirm = EmailVerificationViewModel(failing(http(400))).apply { onCodeChange("123456"); confirm() }
        assertEquals("That code is incorrect or has expired.", confirm.uiState.value.error)

        // Confirming directly on the mock marks its user verified, and runBlocking is needed
        // because the call suspends. A later requestCode then exposes that user as verifiedUser.
        val verified = MockRestaurantRepository()
        val already = EmailVerificationViewModel(verified)
        kotlinx.coroutines.runBlocking { verified.confirmEmailVerification("000000") }
        already.requestCode()
        assertTrue(already.uiState.value.verifiedUser!!.emailVerified)
    }

    @Test
    fun detailReportMessagesAndASaveThatFailsIsUndone() {
        fun reportMessage(failure: Exception) =
            DetailViewModel(failing(failure)).apply { reportReview("rv1") }.uiState.value.reportMessage
        assertEquals("Sign in to report content.", reportMessage(http(401)))
        assertEquals("Your account can't submit reports right now.", reportMessage(http(403)))
        assertEquals("Couldn't send your report. Try again.", reportMessage(http(500)))

        // When the save throws, saved reads false again after the toggle.
        val detail = DetailViewModel(failing(IOException()))
        detail.toggleSaved("zaytoun")
        assertFalse(detail.uiState.value.saved)
    }

    @Test
    fun addPlaceStaysUsableWithoutLocationAndShowsGeocodeFailures() {
        // The location lookup always throws, and the view model still builds and flags
        // locationDenied rather than failing.
        val denied = object : LocationProvider {
            override suspend fun currentLocation(): Coordinate = throw LocationException("Location permission not granted")
        }
        val viewModel = AddPlaceViewModel(failing(IOException("Geocoder unavailable")), denied)
        assertTrue(viewModel.uiState.value.locationDenied)

        viewModel.onUseAddress()
        // A short query such as "ab " never starts geocoding. "Brick Lane" does, and the
        // repository's exception message becomes geocodeError.
        viewModel.onAddressQueryChange("ab ")
        assertFalse(viewModel.uiState.value.geocoding)
        viewModel.onAddressQueryChange("Brick Lane")
        assertEquals("Geocoder unavailable", viewModel.uiState.value.geocodeError)
        // The failure keeps the address source selected.
        assertEquals(LocationSource.ADDRESS, viewModel.uiState.value.locationSource)

        // After a result is picked, editing the query clears chosenResult, so under ADDRESS
        // submissionLocation is null until a new result is chosen.
        val fixed = AddPlaceViewModel(MockRestaurantRepository(), MockLocationProvider())
        fixed.onUseAddress()
        fixed.onAddressQueryChange("Valencia St")
        fixed.onAddressChosen(fixed.uiState.value.geocodeResults.first())
        fixed.onAddressQueryChange("Valencia Street")
        assertEquals(null, fixed.uiState.value.chosenResult)
    }
}
