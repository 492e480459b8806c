package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** Request body carrying the email verification code. */
@Serializable
data class EmailVerifyConfirmRequest(val code: String)
