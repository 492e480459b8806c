package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** User account + halal-preference settings. */
@Serializable
data class User(
    val id: String,
    val email: String? = null,
    val displayName: String? = null,
    val minHalalLevel: HalalLevel,
    val requireCertifier: Boolean = false,
    val zabihahOnly: Boolean = false,
    val tolerateAlcohol: Boolean = false,
    val reputation: Double = 0.0,
    val emailVerified: Boolean = false,
    val createdAt: String? = null,
)
