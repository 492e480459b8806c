package com.melbelix.halalfinder.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.RestaurantRepository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SearchViewModel(
    private val repository: RestaurantRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** The user's chosen Halal standard, passed along with each search; null when none is set. */
    private var standard: HalalStandard? = null

    /** The search in flight, cancelled when a newer one starts so its results cannot replace newer ones. */
    private var searchJob: Job? = null

    /** Updates the typed query. */
    fun onQueryChange(query: String) {
        _uiState.update { it.copy(query = query) }
    }

    /** Sets the standard used for search requests. */
    fun setStandard(standard: HalalStandard?) {
        // Does not rerun the search; the new value is used by the next search() call.
        this.standard = standard
    }

    /** Flips the prayer-space filter and reruns the current query. */
    fun togglePrayerSpace() {
        _uiState.update { it.copy(prayerSpaceOnly = !it.prayerSpaceOnly) }
        // A toggle with a query under MIN_QUERY_LENGTH is still stored, but no search runs.
        search()
    }

    /** Runs the query using the current filter state. No-ops on a query under [MIN_QUERY_LENGTH] chars. */
    fun search() {
        val state = _uiState.value
        // Query and filter are captured before launch, so later edits do not change this request;
        // standard is read only when the request runs.
        val query = state.query.trim()
        if (query.length < MIN_QUERY_LENGTH) return

        val prayerSpaceOnly = state.prayerSpaceOnly
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Clears the old error but keeps old results visible while loading.
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val results = repository.searchText(
                    query = query,
                    prayerSpaceOnly = prayerSpaceOnly,
                    standard = standard,
                )
                _uiState.update { it.copy(loading = false, results = results) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = "Couldn't reach HalalFinder. Check your connection and try again.",
                    )
                }
            }
        }
    }

    companion object {
        /** Minimum trimmed query length before a search is run. */
        const val MIN_QUERY_LENGTH = 2
    }
}
