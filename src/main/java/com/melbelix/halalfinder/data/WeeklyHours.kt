package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

// --- Hours ---

@Serializable
data class WeeklyHours(
    val timezone: String,
    val periods: List<OpeningPeriod> = emptyList(),
)
