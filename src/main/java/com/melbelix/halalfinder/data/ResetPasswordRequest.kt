/*
 * Serializable password-reset payload of email, code and password, all required since none has a
 * default.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ResetPasswordRequest(
    val email: String,
    val code: String,
    val password: String,
)
