package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

// --- Request bodies ---

@Serializable
data class VerifyRequest(
    val note: String? = null,
    val certificatePhotoUrl: String? = null,
)
