/*
 * Serializable community vouch result: the vouch count, the threshold, a verified flag and the
 * restaurant.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class CommunityVerifyResult(
    val vouchCount: Int,
    val threshold: Int,
    val verified: Boolean,
    val restaurant: Restaurant,
)
