/*
 * Serializable report body whose optional reason defaults to null, so decoding accepts its
 * absence.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

@Serializable
data class ReportRequest(
    val reason: String? = null
)
