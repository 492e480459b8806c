/*
 * Maps halal levels to their exact wire strings. Decoding any string not listed here throws,
 * because the codec built in create does not coerce unknown enum values.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Halal-level enum mirroring the backend's wire values. */
@Serializable
enum class HalalLevel {
    @SerialName("fully_halal") FULLY_HALAL,
    @SerialName("halal_meat_alcohol_served") HALAL_MEAT_ALCOHOL_SERVED,
    @SerialName("seafood_vegetarian_only") SEAFOOD_VEGETARIAN_ONLY,
    @SerialName("self_reported") SELF_REPORTED,
    @SerialName("unverified") UNVERIFIED,
}
