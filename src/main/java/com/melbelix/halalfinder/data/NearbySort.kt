package com.melbelix.halalfinder.data

/** Nearby list ordering: distance / trust / freshness. */
enum class NearbySort(val apiValue: String) {
    /**
     * apiValue is the string sent to the server. Renaming a constant leaves it unchanged.
     */
    DISTANCE("distance"),
    TRUST("trust"),
    FRESHNESS("freshness");
}
