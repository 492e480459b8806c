/*
 * Groups halal trust details into one immutable record that kotlinx serialization can encode and
 * decode.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * Only the four nullable fields have defaults, so decoded input may omit them; every other field
 * must be present.
 */
@Serializable
data class TrustProfile(
    val halalLevel: HalalLevel,
    val slaughterMethod: String,
    val servesAlcohol: Boolean,
    val crossContaminationNotes: String? = null,
    val trustScore: Int,
    val freshnessState: FreshnessState,
    val bestBadge: VerificationSource? = null,
    val lastConfirmedAt: String? = null,
)
