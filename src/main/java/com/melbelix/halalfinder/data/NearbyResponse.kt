/*
 * Holds one nearby-search reply; a missing count or results list decodes as zero or empty.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class NearbyResponse(
    val count: Int = 0,
    val results: List<NearbyResult> = emptyList(),
)
