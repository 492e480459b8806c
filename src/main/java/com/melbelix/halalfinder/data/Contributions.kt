package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * Contribution counters; each defaults to 0 when absent.
 */
@Serializable
data class Contributions(
    val placesAdded: Int = 0,
    val vouches: Int = 0,
    val reviews: Int = 0,
    val confirmations: Int = 0,
)
