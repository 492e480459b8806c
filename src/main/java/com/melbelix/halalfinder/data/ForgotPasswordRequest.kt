/*
 * JSON body for a forgot-password request, holding only the account email.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ForgotPasswordRequest(val email: String)
