/*
 * Drives the nearby search screen through one state flow. loadNearby resolves a coordinate, asking
 * the location provider only until one succeeds, then queries the repository with the current sort
 * and radius and publishes loading, results or an error. setSort stores a new sort and re-runs
 * loadNearby only once a coordinate is cached. A LocationException sets permissionDenied, while
 * any other search failure gives a connection message.
 */
package com.melbelix.halalfinder.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.LocationException
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.NearbySort
import com.melbelix.halalfinder.data.RestaurantRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class NearbyViewModel(
    private val repository: RestaurantRepository,
    private val locationProvider: LocationProvider,
    private val radiusMeters: Int = 5000,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NearbyUiState())
    val uiState: StateFlow<NearbyUiState> = _uiState.asStateFlow()

    /** Coordinates are cached so a sort change re-queries without re-fetching location. */
    private var lastCoordinate: Coordinate? = null

    fun loadNearby() {
        viewModelScope.launch {
            // Clears the previous error and permission flag, but old results stay visible until
            // the search replaces them.
            _uiState.update { it.copy(loading = true, error = null, permissionDenied = false) }

            // A failed lookup leaves lastCoordinate null, so the next call asks the provider
            // again; after one success every later call, including a sort change, skips location
            // entirely.
            val coordinate = lastCoordinate ?: try {
                locationProvider.currentLocation().also { lastCoordinate = it }
            } catch (e: LocationException) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        error = "Location is off. Turn it on to find halal spots near you — or " +
                                "search by city instead.",
                        permissionDenied = true,
                    )
                }
                // Ends this coroutine before the search, so no repository call is made without a
                // coordinate.
                return@launch
            }

            // The search runs inside the update so it always uses the sort of the state being replaced.
            _uiState.update { state ->
                try {
                    val results = repository.searchNearby(
                        lat = coordinate.latitude,
                        lng = coordinate.longitude,
                        radiusMeters = radiusMeters,
                        sort = state.sort,
                    )
                    // The error field is already null from the loading step, so success needs to
                    // set only results.
                    state.copy(loading = false, results = results)
                } catch (e: Exception) {
                    // Keeps whatever results the previous state held and adds only the message.
                    state.copy(
                        loading = false,
                        error = "Couldn't reach HalalFinder. Check your connection and try again.",
                    )
                }
            }
        }
    }

    fun onPermissionDenied() {
        _uiState.update {
            it.copy(
                loading = false,
                error = "Location is off. Turn it on to find halal spots near you — or " +
                        "search by city instead.",
                permissionDenied = true,
            )
        }
    }

    fun setSort(sort: NearbySort) {
        // Choosing the sort already in use returns here, so it triggers no reload.
        if (sort == _uiState.value.sort) return
        _uiState.update { it.copy(sort = sort) }
        // Before any coordinate is cached, only the stored sort changes; the next loadNearby picks
        // it up.
        lastCoordinate?.let { loadNearby() }
    }
}
