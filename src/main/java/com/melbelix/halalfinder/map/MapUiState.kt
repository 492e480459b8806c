package com.melbelix.halalfinder.map

import com.melbelix.halalfinder.data.NearbyResult

data class MapUiState(
    val results: List<NearbyResult> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    val permissionDenied: Boolean = false,
    /** id of the selected pin. */
    val selectedId: String? = null,
    /**
     * Radius (metres) the current [results] came from. When the 5 km sweep is
     * empty we climb a ladder (5 → 20 → 50 km); this shows which rung hit.
     */
    val searchRadiusMeters: Int = MapViewModel.DEFAULT_RADIUS_METERS,
    /** True when [searchRadiusMeters] expanded past the default 5 km. */
    val expandedSearch: Boolean = false,
) {
    /** Results that have coordinates, i.e. that can actually be pinned. */
    val pins: List<NearbyResult>
        get() = results.filter { it.restaurant.lat != null && it.restaurant.lng != null }

    /**
     * Looks in all results, not just pins. Becomes null once a new fetch no longer contains
     * selectedId, because the id itself is kept.
     */
    val selected: NearbyResult?
        get() = results.firstOrNull { it.restaurant.id == selectedId }
}
