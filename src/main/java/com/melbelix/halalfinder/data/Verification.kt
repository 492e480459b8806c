package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * Represents a unified verification for a halal place.
 * This can come from three sources:
 * 1.  A certifier.
 * 2.  A community member.
 * 3.  The place owner.
 */
@Serializable
data class Verification(
    val source: VerificationSource,
    val status: String,

    // --- Certifier-specific fields ---
    val certifierName: String? = null,
    val certifierShortCode: String? = null,
    val sourceName: String? = null,
    val certificateUrl: String? = null,
    val validFrom: String? = null,
    val validUntil: String? = null,

    // --- Fields common to all sources ---
    val createdAt: String
)
