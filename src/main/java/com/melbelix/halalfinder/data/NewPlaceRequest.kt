/*
 * Holds a required name and latitude/longitude plus optional descriptive and halal-related
 * details, in a form kotlinx.serialization can encode and decode.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * Only name, lat and lng must be given; every other property defaults to null, so callers and
 * decoded input may leave them out.
 */
@Serializable
data class NewPlaceRequest(
    val name: String,
    val lat: Double,
    val lng: Double,
    val description: String? = null,
    val cuisine: List<String>? = null,
    val address: String? = null,
    val city: String? = null,
    val country: String? = null,
    val phone: String? = null,
    val website: String? = null,
    val halalLevel: HalalLevel? = null,
    val slaughterMethod: String? = null,
    val servesAlcohol: Boolean? = null,
    val prayerSpace: Boolean? = null,
    val wudu: Boolean? = null,
    val familyFriendly: Boolean? = null,
    val sharedFryer: Boolean? = null,
)
