/*
 * Decodes a list of reviews; a missing reviews field gives an empty list.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ReviewsResponse(val reviews: List<Review> = emptyList())
