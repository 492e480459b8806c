package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** A geocoded location. */
@Serializable
data class GeocodeResult(
    val displayName: String,
    val lat: Double,
    val lng: Double,
    val city: String? = null,
    val country: String? = null,
)
