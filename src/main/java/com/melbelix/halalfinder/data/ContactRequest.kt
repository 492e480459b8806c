/*
 * Serializable contact request: email and message are required, while name and category default to
 * null.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequest(
    val email: String,
    val name: String? = null,
    val category: String? = null,
    val message: String,
)
