package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.RestaurantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the logged-in user's own contributions for the profile screen.
 */
class ProfileViewModel(private val repository: RestaurantRepository) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    fun loadContributions() {
        viewModelScope.launch {
            // Loading is set before the fetch starts, so the screen can show progress while the
            // repository call runs.
            _uiState.update { it.copy(loading = true) }
            _uiState.update {
                try {
                    // Loading is cleared in the same update that stores the result.
                    it.copy(contributions = repository.contributions(), loading = false)
                } catch (_: Exception) {
                    // On any failure only loading is cleared, and the previously shown
                    // contributions stay in place.
                    it.copy(loading = false)
                }
            }
        }
    }
}
