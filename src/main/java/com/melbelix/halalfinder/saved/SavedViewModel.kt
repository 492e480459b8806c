/*
 * Keeps the Saved tab's state in one StateFlow that the screen observes. Both actions launch in
 * viewModelScope, set a busy marker, clear any earlier error, call the repository, and then write
 * either the fresh saved list or a fixed error message back.
 */
package com.melbelix.halalfinder.saved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.RestaurantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Owns the Saved tab's state: loading saved places and recording confirmations. */
class SavedViewModel(
    private val repository: RestaurantRepository,
) : ViewModel() {

    /**
     * Only this class writes to the mutable flow, and callers get the read-only view below.
     */
    private val _uiState = MutableStateFlow(SavedUiState())
    val uiState: StateFlow<SavedUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val items = repository.listSaved()
                _uiState.update { it.copy(results = items, loading = false) }
            } catch (e: Exception) {
                // Raw e.message is never rendered; error strings are fixed copy.
                _uiState.update { it.copy(loading = false, error = "Couldn't load your saved spots. Try again.") }
            }
        }
    }

    fun confirm(id: String, positive: Boolean) {
        viewModelScope.launch {
            // confirmingId marks which item is busy, and both branches clear it so no item stays
            // stuck.
            _uiState.update { it.copy(confirmingId = id, error = null) }
            try {
                repository.confirmRestaurant(id, positive)
                // Re-reads the whole saved list after confirming instead of patching one item, so
                // results match what the repository now holds.
                val items = repository.listSaved()
                _uiState.update { it.copy(results = items, confirmingId = null) }
            } catch (e: Exception) {
                // Raw e.message is never rendered; error strings are fixed copy.
                _uiState.update { it.copy(confirmingId = null, error = "Couldn't record that. Try again.") }
            }
        }
    }
}
