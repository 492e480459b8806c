package com.melbelix.halalfinder.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.AuthResponse
import com.melbelix.halalfinder.data.LocalStandardStore
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.data.TokenStore
import com.melbelix.halalfinder.data.User
import com.melbelix.halalfinder.data.UserUpdate
import com.melbelix.halalfinder.data.asUpdate
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Owns the signed-in session: restoring it from a persisted token,
 * logging in / registering, hydrating the user, and pushing halal-standard
 * changes to the backend.
 */
class SessionViewModel(
    private val repository: RestaurantRepository,
    private val tokenStore: TokenStore,
    private val tokenProvider: TokenProvider,
    initialUser: User? = null,
    private val localStandardStore: LocalStandardStore? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SessionUiState(currentUser = initialUser))
    val uiState: StateFlow<SessionUiState> = _uiState.asStateFlow()

    /**
     * Reloads a persisted token and hydrates the user from the backend.
     * Any failure while fetching the user clears the stored session.
     */
    fun restore() {
        viewModelScope.launch {
            // With no stored token, state is left as is, including any initialUser.
            val token = tokenStore.load() ?: return@launch
            // The token is set before getMe so the request is made with it.
            tokenProvider.setToken(token)
            try {
                val user = repository.getMe()
                _uiState.update { it.copy(currentUser = user) }
            } catch (e: Exception) {
                // Any exception here, including a network failure, signs the user out.
                clearSession()
            }
        }
    }

    fun login(email: String, password: String) {
        authenticate { repository.login(email, password) }
    }

    fun register(email: String, password: String, displayName: String?) {
        // Only registration pushes the signed-out standard. Login keeps whatever standard the
        // existing account already has.
        authenticate(pushLocalStandard = true) { repository.register(email, password, displayName) }
    }

    fun logout() = clearSession()

    /**
     * Dismisses the surfaced error message, returning `error` to null so the
     * screen stops showing it.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Replaces the cached user with [user] without a network round trip.
     */
    fun updateCurrentUser(user: User) {
        _uiState.update { it.copy(currentUser = user) }
    }

    /** Sends a partial halal-standard update and updates the cached user on success, or sets an error on failure. */
    fun updateStandard(patch: UserUpdate) {
        viewModelScope.launch {
            try {
                val user = repository.updateMe(patch)
                _uiState.update { it.copy(currentUser = user) }
            } catch (e: Exception) {
                // The cached user is left unchanged when the save fails.
                _uiState.update {
                    it.copy(error = "Couldn't save your settings. Try again.")
                }
            }
        }
    }

    /** The shared login/register happy & error path; [call] performs the actual request. */
    private fun authenticate(
        pushLocalStandard: Boolean = false,
        call: suspend () -> AuthResponse,
    ) {
        viewModelScope.launch {
            // Clears any stale error from an earlier attempt while the request runs.
            _uiState.update { it.copy(isWorking = true, error = null) }
            try {
                val response = call()
                // The token is saved and set before the hand-off, because handOffLocalStandard
                // calls updateMe, which runs after this point and must carry the new token.
                tokenStore.save(response.token)
                tokenProvider.setToken(response.token)
                // On account creation, hand off any standard the user built while
                // signed out to the backend.
                val user = if (pushLocalStandard) handOffLocalStandard(response.user) else response.user
                _uiState.update { it.copy(isWorking = false, currentUser = user) }
            } catch (e: HttpException) {
                // HttpException is caught before the generic Exception so that 400, 401 and 409
                // keep their specific messages instead of the generic network one.
                _uiState.update { it.copy(isWorking = false, error = messageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isWorking = false, error = "Couldn't reach the server. Try again.")
                }
            }
        }
    }

    /**
     * Persists the user's pre-signup local standard to the just-created account and
     * returns the updated user. On failure the local standard is not cleared here and
     * [user] is returned. A no-op returning [user] when there's no store or no local standard.
     */
    private suspend fun handOffLocalStandard(user: User): User {
        val store = localStandardStore ?: return user
        val local = store.loadStandard() ?: return user
        return try {
            // On success the server's returned user replaces response.user. On failure the error
            // is swallowed, so registration still completes with the account as created.
            repository.updateMe(local.asUpdate())
        } catch (e: Exception) {
            user
        }
    }

    private fun clearSession() {
        tokenStore.clear()
        tokenProvider.setToken(null)
        // Only the user is reset. isWorking and error keep their values.
        _uiState.update { it.copy(currentUser = null) }
    }

    /** Reduces a backend auth failure status to a friendly, user-facing message. */
    private fun messageFor(status: Int): String = when (status) {
        HttpURLConnection.HTTP_BAD_REQUEST -> "Please enter a valid email and a password of at least 8 characters."
        HttpURLConnection.HTTP_UNAUTHORIZED -> "Wrong email or password."
        HttpURLConnection.HTTP_CONFLICT -> "That email is already registered."
        else -> "Something went wrong. Try again."
    }
}
