/*
 * Builds fixture data: a sample user, date strings offset from the current clock, a freshness
 * restamp for restaurants, and a photo URL per venue name. Date output shifts with each run.
 */
package com.melbelix.halalfinder.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Mock user. */
val mockUser = User(
    id = "mock-user",
    email = "traveler@mockmail.example",
    displayName = "Amina",
    minHalalLevel = HalalLevel.FULLY_HALAL,
    zabihahOnly = true,
    requireCertifier = true,
    tolerateAlcohol = false,
    createdAt = "2024-01-01T00:00:00.000Z",
)

/** ISO timestamp `days` days before now — for last_confirmed fixtures. */
internal fun isoDaysAgo(days: Long): String {
    // UTC with a literal Z suffix, so device time zone doesn't change the output.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    // 86,400,000 ms per day; e.g. days = 2 subtracts 172,800,000 ms.
    return format.format(Date(System.currentTimeMillis() - days * 86_400_000L))
}

/** Date yyyy-MM-dd `daysFromNow` days later. */
internal fun isoDate(daysFromNow: Long): String {
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    format.timeZone = TimeZone.getTimeZone("UTC")
    return format.format(Date(System.currentTimeMillis() + daysFromNow * 86_400_000L))
}

/**
 * Copies the restaurant, replacing only the trust profile's freshness state and last confirmed
 * time, set that many days back.
 */
internal fun Restaurant.withFreshness(state: FreshnessState, confirmedDaysAgo: Long) = copy(
    trustProfile = trustProfile.copy(
        freshnessState = state,
        lastConfirmedAt = isoDaysAgo(confirmedDaysAgo),
    ),
)

/** Stable Unsplash photo id per venue. Other venues use the default. */
internal fun photoFor(name: String): String {
    // Unknown names fall back to the same id as Anatolia Grill.
    val id = when (name) {
        "Anatolia Grill" -> "1544025162-d76694265947"
        "Saffron House" -> "1585937421612-70a008356fbe"
        "Nusayba Kitchen" -> "1561651823-34feb02250e4"
        "Green Fig" -> "1512621776951-a57141f2eefd"
        "Zaytoun" -> "1600891964599-f61ba0e24092"
        else -> "1544025162-d76694265947"
    }
    return "https://images.unsplash.com/photo-$id?w=800&h=600&fit=crop&q=75"
}
