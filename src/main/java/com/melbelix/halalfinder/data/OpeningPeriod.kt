package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * One opening window of a venue's week.
 *
 * Times are wall-clock windows in the venue's own timezone, with no calendar dates — e.g.
 * "17:00–02:00". Because the times are timezone-anchored rather than instants, "open now" is
 * computed on-device against the clock and the venue's [WeeklyHours.timezone] — see
 * [com.melbelix.halalfinder.data.OpeningHours].
 */
@Serializable
data class OpeningPeriod(
    // 0–6, Sunday = 0. This lines up with java.time.DayOfWeek via `% 7`, and it differs from
    // Android's Calendar.DAY_OF_WEEK (Sunday = 1) — never mix the two.
    val day: Int,
    val open: String, // "HH:MM", 24-hour, the venue's local clock.
    val close: String, // "HH:MM" — earlier than `open` for a window that crosses midnight.
)
