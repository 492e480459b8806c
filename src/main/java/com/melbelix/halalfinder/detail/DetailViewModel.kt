/*
 * Holds the state of one restaurant detail screen and runs the repository calls behind it. Most
 * actions launch a coroutine in viewModelScope, call the repository, then copy the result or a
 * message into the single DetailUiState flow with update, which replaces the whole state
 * atomically. Screens observe uiState. The loading, vouch, review-posting and confirm actions
 * share one error field. Report outcomes land in reportMessage and stay there until
 * clearReportMessage runs.
 */
package com.melbelix.halalfinder.detail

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

class DetailViewModel(private val repository: RestaurantRepository) : ViewModel() {

    /**
     * Only this class writes the mutable flow; uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(DetailUiState())
    val uiState: StateFlow<DetailUiState> = _uiState.asStateFlow()

    fun load(id: String) {
        viewModelScope.launch {
            // Clears any error from an earlier action so a stale message is not shown while this
            // load runs.
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val restaurant = repository.getRestaurant(id)
                _uiState.update { it.copy(loading = false, restaurant = restaurant) }
            } catch (e: Exception) {
                // The fallback text is used when the exception carries no message.
                _uiState.update { it.copy(loading = false, error = e.message ?: "Failed to load restaurant") }
            }
        }
    }

    fun toggleSaved(id: String) {
        // The new value is computed from current state before launching. For example, saved false
        // gives newState true, so the UI shows saved at once, before the repository call finishes.
        val newState = !_uiState.value.saved
        _uiState.update { it.copy(saved = newState) }

        viewModelScope.launch {
            try {
                if (newState) {
                    repository.saveRestaurant(id)
                } else {
                    repository.unsaveRestaurant(id)
                }
            } catch (e: Exception) {
                // Revert the optimistic update if the save/unsave call fails
                _uiState.update { it.copy(saved = !newState) }
            }
        }
    }

    fun loadReviews(id: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(reviewsLoading = true) }
            try {
                val reviews = repository.listReviews(id)
                _uiState.update { it.copy(reviewsLoading = false, reviews = reviews) }
            } catch (e: Exception) {
                // On failure the earlier reviews list is kept and no error is set, so a failed
                // review fetch fails silently.
                _uiState.update { it.copy(reviewsLoading = false) }
            }
        }
    }

    /**
     * Casts a community vouch for [id]. [note] is the optional short reason
     * the user typed. The response's updated restaurant is merged into
     * `uiState.restaurant`.
     */
    fun verify(id: String, note: String? = null) {
        viewModelScope.launch {
            _uiState.update { it.copy(verifying = true, error = null) }
            try {
                val result = repository.verifyRestaurant(id, note)
                // Both the updated restaurant and the whole vouch result are stored, so the screen
                // can show the new data and the vouch outcome together.
                _uiState.update {
                    it.copy(
                        verifying = false,
                        restaurant = result.restaurant,
                        vouchResult = result,
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(verifying = false, error = e.message ?: "Couldn't submit your vouch")
                }
            }
        }
    }

    fun submitReview(id: String, rating: Int, body: String?, confirmedHalal: Boolean) {
        viewModelScope.launch {
            _uiState.update { it.copy(submittingReview = true, error = null) }
            try {
                // The repository returns the full review list, which replaces the old one instead
                // of being appended to it.
                val updatedReviews = repository.submitReview(id, rating, body, confirmedHalal)
                _uiState.update {
                    it.copy(submittingReview = false, reviews = updatedReviews)
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(submittingReview = false, error = e.message ?: "Couldn't post your review")
                }
            }
        }
    }

    fun reportReview(reviewId: String, reason: String? = null) {
        viewModelScope.launch {
            try {
                repository.reportReview(reviewId, reason)
                _uiState.update { it.copy(reportMessage = REPORT_THANKS) }
            } catch (e: HttpException) {
                _uiState.update { it.copy(reportMessage = reportMessageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(reportMessage = REPORT_FAILED) }
            }
        }
    }

    /**
     * Mirrors reportReview, but for the restaurant itself, and shares the same messages and status
     * mapping.
     */
    fun reportPlace(restaurantId: String, reason: String? = null) {
        viewModelScope.launch {
            try {
                repository.reportRestaurant(restaurantId, reason)
                _uiState.update { it.copy(reportMessage = REPORT_THANKS) }
            } catch (e: HttpException) {
                _uiState.update { it.copy(reportMessage = reportMessageFor(e.code())) }
            } catch (e: Exception) {
                _uiState.update { it.copy(reportMessage = REPORT_FAILED) }
            }
        }
    }

    fun clearReportMessage() {
        _uiState.update { it.copy(reportMessage = null) }
    }

    /** Map a report-endpoint HTTP status to a user-facing line. */
    private fun reportMessageFor(status: Int): String = when (status) {
        // For example, 401 asks the user to sign in, 403 says the account can't report, and any
        // other code, such as 500, gives REPORT_FAILED.
        HttpURLConnection.HTTP_UNAUTHORIZED -> "Sign in to report content."
        HttpURLConnection.HTTP_FORBIDDEN -> "Your account can't submit reports right now."
        else -> REPORT_FAILED
    }

    fun confirm(id: String, positive: Boolean) {
        viewModelScope.launch {
            // Unlike load and verify, this does not clear error first, so an earlier message can
            // remain while confirming.
            _uiState.update { it.copy(confirming = true) }
            try {
                val updated = repository.confirmRestaurant(id, positive)
                // The thank-you or flagged line is chosen by positive, and the returned restaurant
                // replaces the shown one.
                _uiState.update {
                    it.copy(
                        confirming = false,
                        restaurant = updated,
                        confirmMessage = if (positive) "Thanks for confirming!" else "Flagged for review."
                    )
                }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(confirming = false, error = e.message ?: "Confirm failed")
                }
            }
        }
    }

    /**
     * These strings are shared by both report actions and reportMessageFor.
     */
    private companion object {
        const val REPORT_THANKS = "Thanks — our team will take a look."
        const val REPORT_FAILED = "Couldn't send your report. Try again."
    }
}
