package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/** A null display name is left out of the body. */
@Serializable
data class RegisterRequest(val email: String, val password: String, val displayName: String? = null)
