/*
 * Saved-spots screen state, splitting results into restaurants whose trust profile needs a recheck
 * and the rest.
 */
package com.melbelix.halalfinder.saved

import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.needsRecheck

data class SavedUiState(
    val results: List<Restaurant>? = null,
    val loading: Boolean = false,
    val error: String? = null,
    val confirmingId: String? = null,
) {
    /**
     * Null results means not loaded, so it never counts as empty.
     */
    val isEmpty get() = !loading && results != null && results.isEmpty()
    val needsRecheck get() = (results ?: emptyList()).filter { it.trustProfile.freshnessState.needsRecheck }
    /**
     * Uses the opposite test to needsRecheck, so the two lists together hold each result exactly
     * once.
     */
    val healthy get() = (results ?: emptyList()).filter { !it.trustProfile.freshnessState.needsRecheck }
}
