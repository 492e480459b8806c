package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** Text search and saved places: `{ count, results }`. */
@Serializable
data class SearchResponse(
    val count: Int = 0,
    val results: List<Restaurant> = emptyList(),
)
