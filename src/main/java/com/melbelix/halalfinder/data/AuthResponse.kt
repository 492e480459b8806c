/*
 * Serializable authentication reply that pairs a token string with its User.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(val token: String, val user: User)
