/*
 * Serializable report outcome carrying the report count, a threshold and a hidden flag.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportResult(
    val reportCount: Int,
    val threshold: Int,
    val hidden: Boolean,
)
