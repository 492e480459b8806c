package com.melbelix.halalfinder.search

import com.melbelix.halalfinder.data.Restaurant

data class SearchUiState(
    val query: String = "Istanbul",
    val prayerSpaceOnly: Boolean = false,
    val results: List<Restaurant>? = null,
    val loading: Boolean = false,
    val error: String? = null,
) {
    /**
     * A real empty result (a search finished, nothing matched) — distinct from [results] being null,
     * which means no search has been run yet. Guards against showing an empty state before first load.
     */
    val isEmpty: Boolean get() = !loading && results != null && results.isEmpty()
}
