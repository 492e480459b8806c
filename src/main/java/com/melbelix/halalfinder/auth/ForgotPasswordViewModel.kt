/*
 * Drives a two-step password reset through one MutableStateFlow that the UI reads via uiState.
 * Each field edit replaces one value and clears the error. requestCode advances step to RESET only
 * on success, and reset sets done. Both wrap the repository call in isWorking and turn an HTTP
 * status into a message, and any other exception into a connection message.
 */
package com.melbelix.halalfinder.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.RestaurantRepository
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

internal const val MIN_PASSWORD_LENGTH = 8

internal const val RESET_CODE_LENGTH = 6

/**
 * Backs the forgot-password flow. Step 1 ([requestCode]) asks the backend to email a reset code;
 * step 2 ([reset]) submits that code together with a new password.
 *
 * [requestMessageFor] / [resetMessageFor] map HTTP error statuses to user-facing strings.
 */
class ForgotPasswordViewModel(
    private val repository: RestaurantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ForgotPasswordUiState())
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    fun onEmailChange(value: String) = _uiState.update { it.copy(email = value, error = null) }

    fun onCodeChange(value: String) = _uiState.update {
        // Keeps only digits, capped at RESET_CODE_LENGTH: pasting "12a-345678" stores "123456".
        it.copy(code = value.filter { c -> c.isDigit() }.take(RESET_CODE_LENGTH), error = null)
    }

    fun onPasswordChange(value: String) = _uiState.update { it.copy(password = value, error = null) }

    /** Step 1: ask the API to email a reset code to [ForgotPasswordUiState.email]. */
    fun requestCode() {
        // The stored email stays untrimmed and only the value sent is trimmed, so a
        // whitespace-only entry stops here.
        val email = _uiState.value.email.trim()
        if (email.isBlank()) return
        viewModelScope.launch {
            // While isWorking is true, canRequestCode and canReset both read false.
            _uiState.update { it.copy(isWorking = true, error = null) }
            try {
                repository.forgotPassword(email)
                _uiState.update { it.copy(isWorking = false, step = ForgotPasswordStep.RESET) }
            } catch (e: HttpException) {
                _uiState.update { it.copy(isWorking = false, error = requestMessageFor(e.code())) }
            } catch (e: Exception) {
                // Must follow the HttpException catch, since HttpException is also an Exception;
                // this branch handles failures that carry no HTTP status.
                _uiState.update { it.copy(isWorking = false, error = "Couldn't reach the server. Try again.") }
            }
        }
    }

    /** Step 2: submit the code + new password and finish the flow. */
    fun reset() {
        // Snapshot taken before launching, so the request uses the values at call time even if
        // fields change while it runs.
        val state = _uiState.value
        if (!state.canReset) return
        viewModelScope.launch {
            _uiState.update { it.copy(isWorking = true, error = null) }
            try {
                repository.resetPassword(state.email.trim(), state.code, state.password)
                _uiState.update { it.copy(isWorking = false, done = true) }
            } catch (e: HttpException) {
                _uiState.update { it.copy(isWorking = false, error = resetMessageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isWorking = false, error = "Couldn't reach the server. Try again.") }
            }
        }
    }

    /**
     * Only 503 gets its own message; a 404 or 422, for example, reads as an invalid email.
     */
    private fun requestMessageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_UNAVAILABLE -> "Password reset isn't available yet — please try again later."
        else -> "Please enter a valid email address."
        // Any other status is treated as an invalid email address.
    }

    /**
     * Here a 400 means a wrong or expired code; a 500, for example, falls through to the generic
     * message.
     */
    private fun resetMessageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_BAD_REQUEST -> "That code is incorrect or has expired."
        HttpURLConnection.HTTP_UNAVAILABLE -> "Password reset isn't available yet — please try again later."
        else -> "Something went wrong. Try again."
    }
}
