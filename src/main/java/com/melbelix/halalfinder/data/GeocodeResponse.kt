/*
 * Decodes geocode search results; a missing results field gives an empty list.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class GeocodeResponse(val results: List<GeocodeResult> = emptyList())
