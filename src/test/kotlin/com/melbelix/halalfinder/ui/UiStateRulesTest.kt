/*
 * Tests the derived flags of the add-place, forgot-password and contact UI states directly, with
 * no view model involved. Each test builds a state that passes, then uses copy to change one field
 * and asserts that the flag flips, so every case differs from the ready state in a single field.
 */
package com.melbelix.halalfinder.ui

import com.melbelix.halalfinder.addplace.AddPlaceUiState
import com.melbelix.halalfinder.addplace.LocationSource
import com.melbelix.halalfinder.auth.ForgotPasswordUiState
import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.GeocodeResult
import com.melbelix.halalfinder.profile.ContactUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UiStateRulesTest {
    @Test
    fun addPlaceSubmitsFromTheActiveLocationSourceOnly() {
        val fix = Coordinate(51.5, -0.1)
        val chosen = GeocodeResult("Brick Lane, London", 51.52, -0.07)
        val current = AddPlaceUiState(name = "Lahore Lane", currentLocation = fix, chosenResult = chosen)
        // With the default location source, the current-location fix is submitted even though a
        // geocoded result is also set.
        assertEquals(fix, current.submissionLocation)
        assertTrue(current.canSubmit)

        val address = current.copy(locationSource = LocationSource.ADDRESS)
        // Under ADDRESS the latitude and longitude come from the chosen geocode result, and
        // without one there is neither a location nor permission to submit.
        assertEquals(Coordinate(51.52, -0.07), address.submissionLocation)
        assertNull(address.copy(chosenResult = null).submissionLocation)
        assertFalse(address.copy(chosenResult = null).canSubmit)

        // A whitespace-only name or a submission already in flight blocks submit.
        assertFalse(current.copy(name = "   ").canSubmit)
        assertFalse(current.copy(submitting = true).canSubmit)
    }

    @Test
    fun forgotPasswordNeedsAnEmailThenSixDigitsAndEightCharacters() {
        // Requesting a code needs a non-blank email and no request in progress.
        assertFalse(ForgotPasswordUiState(email = "  ").canRequestCode)
        assertTrue(ForgotPasswordUiState(email = "a@b.c").canRequestCode)
        assertFalse(ForgotPasswordUiState(email = "a@b.c", isWorking = true).canRequestCode)

        // The reset needs a six-character code and an eight-character password, and one character
        // fewer in either fails.
        val ready = ForgotPasswordUiState(code = "123456", password = "12345678")
        assertTrue(ready.canReset)
        assertFalse(ready.copy(code = "12345").canReset)
        assertFalse(ready.copy(password = "1234567").canReset)
        assertFalse(ready.copy(isWorking = true).canReset)
    }

    @Test
    fun contactNeedsAnEmailAndAMessageWithinTheCap() {
        val ready = ContactUiState(email = "a@b.c", message = "Hello")
        assertTrue(ready.canSend)
        assertFalse(ready.copy(email = " ").canSend)
        assertFalse(ready.copy(message = "  ").canSend)
        // 4000 characters is the inclusive upper limit for the message, and 4001 fails.
        assertTrue(ready.copy(message = "x".repeat(4000)).canSend)
        assertFalse(ready.copy(message = "x".repeat(4001)).canSend)
        assertFalse(ready.copy(isSending = true).canSend)
    }
}
