/*
 * Serializable review submission: a rating, with optional text and halal confirmation.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class NewReviewRequest(
    val rating: Int,
    val body: String? = null,
    val confirmedHalal: Boolean? = null,
)
