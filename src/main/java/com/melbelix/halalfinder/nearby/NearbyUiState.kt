package com.melbelix.halalfinder.nearby

import com.melbelix.halalfinder.data.NearbyResult
import com.melbelix.halalfinder.data.NearbySort

/**
 * results stays null until a search succeeds; an empty list means a search ran and found nothing.
 */
data class NearbyUiState(
    val results: List<NearbyResult>? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val sort: NearbySort = NearbySort.DISTANCE,
    val permissionDenied: Boolean = false,
) {
    /** Empty is only a meaningful state once a search has actually completed. */
    val isEmpty: Boolean get() = results != null && !loading && results.isEmpty()
}
