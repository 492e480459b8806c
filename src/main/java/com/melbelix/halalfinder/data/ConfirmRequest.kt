/*
 * Serializable body carrying one flag: whether the confirmation is positive.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmRequest(val positive: Boolean)
