/*
 * Immutable snapshot of the restaurant detail screen, with separate flags and messages for
 * loading, confirming, verifying, saved status, reviews and reports.
 */
package com.melbelix.halalfinder.detail

import com.melbelix.halalfinder.data.CommunityVerifyResult
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.Review

/**
 * Defaults describe the first frame: loading starts true before any restaurant arrives, while
 * other flags start false.
 */
data class DetailUiState(
    val restaurant: Restaurant? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val confirming: Boolean = false,
    val confirmMessage: String? = null,
    val saved: Boolean = false,
    val reviews: List<Review> = emptyList(),
    val reviewsLoading: Boolean = false,
    val verifying: Boolean = false,
    val vouchResult: CommunityVerifyResult? = null,
    val submittingReview: Boolean = false,
    val reportMessage: String? = null,
)
