/*
 * Pairs a restaurant with its distance in meters, read and written through NearbyResultSerializer
 * instead of generated serialization.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable(with = NearbyResultSerializer::class)
data class NearbyResult(
    val restaurant: Restaurant,
    val distanceMeters: Double,
)
