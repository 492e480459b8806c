package com.melbelix.halalfinder.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.LocationException
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.NearbyResult
import com.melbelix.halalfinder.data.NearbySort
import com.melbelix.halalfinder.data.RestaurantRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Viewmodel for the map: loads nearby results around the user's location or
 * around a chosen map area.
 */
class MapViewModel(
    private val repository: RestaurantRepository,
    private val locationProvider: LocationProvider,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MapUiState())
    val uiState: StateFlow<MapUiState> = _uiState.asStateFlow()

    /**
     * The coordinate the current [uiState] results were fetched around. Initial
     * load sets it to the user's GPS fix; "search this area" updates it to the
     * map camera centre.
     */
    var center: Coordinate? = null
        private set

    private var standard: HalalStandard? = null

    /** The fetch in flight, cancelled when a newer one starts so it cannot replace newer results. */
    private var fetchJob: Job? = null

    /**
     * Only read when a fetch runs, so it applies from the next load or searchArea, not to the
     * results already shown.
     */
    fun setStandard(standard: HalalStandard?) {
        this.standard = standard
    }

    /** Initial load: fetch around the user's current location. */
    fun load() {
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            // Clearing permissionDenied lets a retry after granting location remove the old
            // banner.
            _uiState.update { it.copy(loading = true, error = null, permissionDenied = false) }
            try {
                val here = locationProvider.currentLocation()
                center = here
                fetchExpandingRadius(here)
            } catch (_: LocationException) {
                _uiState.update {
                    it.copy(
                        loading = false,
                        permissionDenied = true,
                        error = LOCATION_OFF,
                    )
                }
            }
        }
    }

    /**
     * "Search this area": re-fetch around the camera centre rather than the
     * user's GPS fix.
     */
    fun searchArea(coordinate: Coordinate) {
        // Set before the coroutine runs, so it moves to this coordinate even when the fetch then
        // fails.
        center = coordinate
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            fetchExpandingRadius(coordinate)
        }
    }

    /**
     * Fill the default 5 km, then — if the sweep comes back empty — climb a
     * ladder up to 50 km and show what's there.
     */
    private suspend fun fetchExpandingRadius(center: Coordinate) {
        var results: List<NearbyResult> = emptyList()
        var usedRadius = DEFAULT_RADIUS_METERS
        try {
            // Each rung is a separate request, so an area with nothing nearby costs three calls:
            // 5, 20, then 50 km.
            for (radius in RADIUS_LADDER) {
                usedRadius = radius
                results = repository.searchNearby(
                    lat = center.latitude,
                    lng = center.longitude,
                    radiusMeters = radius,
                    sort = NearbySort.DISTANCE,
                    standard = standard,
                )
                // Stop at the first rung that finds anything; only climb on empty.
                if (results.isNotEmpty() || radius == RADIUS_LADDER.last()) break
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            _uiState.update {
                it.copy(
                    loading = false,
                    error = "Couldn't reach HalalFinder. Check your connection and try again.",
                )
            }
            return
        }
        _uiState.update {
            it.copy(
                loading = false,
                results = results,
                searchRadiusMeters = usedRadius,
                // Flag the expanded ring.
                expandedSearch = usedRadius > DEFAULT_RADIUS_METERS,
            )
        }
    }

    /**
     * Leaves results untouched; only the flags and message change.
     */
    fun onPermissionDenied() {
        _uiState.update {
            it.copy(loading = false, permissionDenied = true, error = LOCATION_OFF)
        }
    }

    /**
     * Passing null clears the selection.
     */
    fun select(id: String?) {
        _uiState.update { it.copy(selectedId = id) }
    }

    companion object {
        // The default search ring.
        const val DEFAULT_RADIUS_METERS = 5000

        // Escalating fallback rings for an empty 5 km sweep: 5 → 20 → 50 km.
        val RADIUS_LADDER = listOf(
            DEFAULT_RADIUS_METERS, 20_000, 50_000,
        )
        private const val LOCATION_OFF =
            "Location is off. Turn it on to see halal spots on the map."
    }
}
