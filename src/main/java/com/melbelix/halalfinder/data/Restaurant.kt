package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * Restaurant — a place in the catalog.
 *
 * Combines three kinds of data:
 *   1. FACT    — rating, hours, phone, cuisine, location
 *   2. TRUST   — the trust profile and its verifications
 *   3. AMENITY — amenity/context booleans
 *
 * The coordinates live here so a restaurant can be placed on a map.
 */
@Serializable
data class Restaurant(
    val id: String,
    val name: String,
    val description: String? = null,
    val cuisine: List<String> = emptyList(),
    val address: String? = null,
    val city: String? = null,
    val country: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val photoUrl: String? = null,
    val rating: Double? = null,
    val reviewCount: Int = 0,
    val priceLevel: Int? = null,
    val hoursText: String? = null,               // human-readable opening hours
    val hours: WeeklyHours? = null,              // structured opening hours
    val lat: Double? = null,
    val lng: Double? = null,

    // Amenity flags.
    val prayerSpace: Boolean? = null,
    val wudu: Boolean? = null,
    val familyFriendly: Boolean? = null,
    val sharedFryer: Boolean? = null,

    val trustProfile: TrustProfile,
    val verifications: List<Verification>? = null,
)
