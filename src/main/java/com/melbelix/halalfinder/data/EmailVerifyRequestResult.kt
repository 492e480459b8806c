package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** Result of an email verification request (`{ ok, alreadyVerified }`). */
@Serializable
data class EmailVerifyRequestResult(
    val ok: Boolean = false,
    val alreadyVerified: Boolean = false,
)
