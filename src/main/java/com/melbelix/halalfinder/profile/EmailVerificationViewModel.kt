package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melbelix.halalfinder.data.RestaurantRepository

import java.net.HttpURLConnection

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

/** Length of the one-time verification code. */
internal const val VERIFICATION_CODE_LENGTH = 6

/**
 * Drives the inline email verification for the signed-in user, as shown inside the profile screen.
 *
 * It exposes a [StateFlow] of [EmailVerificationUiState]: the screen calls [requestCode] to send
 * (or auto-confirm) a one-time code, the user enters it, then [confirm] submits it via
 * [RestaurantRepository.confirmEmailVerification] and the verified user is put in state.
 */
class EmailVerificationViewModel(
    private val repository: RestaurantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EmailVerificationUiState())
    val uiState: StateFlow<EmailVerificationUiState> = _uiState.asStateFlow()

    /** Updates the 6-digit code field, stripping any non-digit characters as the user types. */
    fun onCodeChange(value: String) {
        // Filters before truncating, so "12-34 567" keeps "123456"; any edit also clears the
        // previous error.
        _uiState.update { it.copy(code = value.filter(Char::isDigit).take(VERIFICATION_CODE_LENGTH), error = null) }
    }

    /** Sends (or auto-confirms) a code for the signed-in user. Shows an inline error on failure. */
    fun requestCode() {
        viewModelScope.launch {
            _uiState.update { it.copy(isWorking = true, error = null) }
            try {
                val request = repository.requestEmailVerification()
                if (request.alreadyVerified) {
                    // Already verified — refresh the user so the screen can pick it up.
                    val refreshed = repository.getMe()
                    _uiState.update { it.copy(isWorking = false, verifiedUser = refreshed) }
                } else {
                    // Only a successfully sent code moves the card to code entry; errors leave the
                    // step unchanged so the user can retry.
                    _uiState.update { it.copy(step = EmailVerificationStep.ENTER_CODE, isWorking = false) }
                }
            } catch (e: HttpException) {
                // HttpException must be caught before Exception, which would otherwise take it and
                // drop the status-specific message.
                _uiState.update { it.copy(isWorking = false, error = requestMessageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isWorking = false, error = "Couldn't reach the server. Try again.") }
            }
        }
    }

    /** Submits the typed code. On success the refreshed user is exposed via [EmailVerificationUiState.verifiedUser]. */
    fun confirm() {
        // The code is read before launching, so the value submitted is the one shown when confirm
        // was tapped.
        val current = _uiState.value
        // Rejects codes shorter than six digits and taps while a request is running, so a code
        // isn't submitted twice at once.
        if (!current.canConfirm) return
        viewModelScope.launch {
            _uiState.update { it.copy(isWorking = true, error = null) }
            try {
                val updated = repository.confirmEmailVerification(current.code)
                _uiState.update { it.copy(isWorking = false, verifiedUser = updated) }
            } catch (e: HttpException) {
                _uiState.update { it.copy(isWorking = false, error = confirmMessageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isWorking = false, error = "Couldn't reach the server. Try again.") }
            }
        }
    }

    /** Maps the request endpoint's error statuses onto user-friendly messages. */
    private fun requestMessageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_BAD_REQUEST -> "Add an email to your account before verifying."
        HttpURLConnection.HTTP_UNAVAILABLE -> "Email verification isn't available yet — please try again later."
        else -> "Something went wrong. Try again."
    }

    /** Maps the confirm endpoint's error statuses onto user-friendly messages. */
    private fun confirmMessageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_BAD_REQUEST -> "That code is incorrect or has expired."
        else -> "Something went wrong. Try again."
    }
}
