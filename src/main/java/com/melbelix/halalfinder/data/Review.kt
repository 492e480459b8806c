package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** A user review of a place. */
@Serializable
data class Review(
    val id: String,
    val restaurantId: String,
    val userId: String,
    val displayName: String? = null,
    val rating: Int,
    val body: String? = null,
    val confirmedHalal: Boolean = false,
    val createdAt: String,
)
