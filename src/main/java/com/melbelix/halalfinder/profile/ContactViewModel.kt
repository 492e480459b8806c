package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.ContactCategory
import com.melbelix.halalfinder.data.RestaurantRepository
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Maximum feedback message length. */
internal const val MAX_MESSAGE_LENGTH = 4000

/**
 * Owns the Contact (feedback) screen's state: the reply email, category, and message, and the
 * submit flow.
 *
 * @param repository Source of the feedback network call.
 * @param initialEmail Email to pre-fill, or null to start blank.
 */
class ContactViewModel(
    private val repository: RestaurantRepository,
    initialEmail: String? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ContactUiState(email = initialEmail.orEmpty()))

    /** The current contact state. */
    val uiState: StateFlow<ContactUiState> = _uiState.asStateFlow()

    /** Updates the reply email. */
    fun onEmailChange(value: String) {
        _uiState.update { it.copy(email = value) }
    }

    /** Updates the selected category. */
    fun onCategoryChange(value: ContactCategory) {
        _uiState.update { it.copy(category = value) }
    }

    /** Updates the message, capping it at the length limit. */
    fun onMessageChange(value: String) {
        // take() truncates silently, so typed or pasted text never exceeds MAX_MESSAGE_LENGTH in
        // state.
        _uiState.update { it.copy(message = value.take(MAX_MESSAGE_LENGTH)) }
    }

    /** Submits the message plus the category tag. */
    fun send() {
        // The snapshot is taken before launching, so edits made after tapping send are not
        // included in the request.
        val current = _uiState.value
        // Rejects blank email or message, over-length text, and a send while one is flagged in
        // flight.
        if (!current.canSend) return

        viewModelScope.launch {
            // Clears the previous attempt's error so a stale message doesn't show during a retry.
            _uiState.update { it.copy(isSending = true, error = null) }
            try {
                repository.sendContact(
                    current.email.trim(),
                    null,
                    current.category.apiValue,
                    current.message.trim(),
                )
                _uiState.update { it.copy(isSending = false, sent = true) }
            } catch (e: HttpException) {
                // HttpException must be caught before Exception, or status-specific wording would
                // never be used.
                _uiState.update { it.copy(isSending = false, error = messageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isSending = false, error = "Couldn't reach the server. Try again.") }
            }
        }
    }

    /** Maps the feedback endpoint's status codes to user-facing wording. */
    private fun messageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_BAD_REQUEST -> "Please enter a valid email and a message."
        HttpURLConnection.HTTP_UNAVAILABLE -> "Feedback isn't available yet — please try again later."
        else -> "Something went wrong. Try again."
    }
}
