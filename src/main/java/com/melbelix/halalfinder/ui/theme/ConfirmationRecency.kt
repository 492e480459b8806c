package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color
import com.melbelix.halalfinder.data.FreshnessState
import com.melbelix.halalfinder.data.TrustProfile

/** Human confirmation recency + its freshness tone. */
data class ConfirmationRecency(val text: String, val color: Color)

/**
 * Folds a place's freshness into ONE re-check prompt for a saved place.
 * Null when nothing needs a nudge.
 */
fun savedStatus(state: FreshnessState): SavedStatus? = when (state) {
    FreshnessState.FRESH -> null
    FreshnessState.AGING -> SavedStatus("Re-check soon", HalalFinderColors.gold, alarming = false)
    FreshnessState.STALE -> SavedStatus("Worth re-checking", HalalFinderColors.gold, alarming = false)
    FreshnessState.FLAGGED_CLOSED -> SavedStatus("May have changed", HalalFinderColors.closed, alarming = true)
}

/** A TrustProfile's freshness → the recency chip. */
fun confirmationRecency(profile: TrustProfile): ConfirmationRecency {
    val tone = freshnessTone(profile.freshnessState)
    return when (profile.freshnessState) {
        FreshnessState.FRESH, FreshnessState.AGING -> {
            // A missing or unparseable timestamp falls back to the generic "Recently confirmed"
            // text.
            val rel = profile.lastConfirmedAt?.let(::relativeConfirmation)
            ConfirmationRecency(rel?.let { "Confirmed $it" } ?: "Recently confirmed", tone)
        }
        FreshnessState.STALE -> ConfirmationRecency("Not confirmed recently", tone)
        FreshnessState.FLAGGED_CLOSED -> ConfirmationRecency("Reported closed", tone)
    }
}

/** ISO timestamp (UTC) → relative confirmation phrase ("today" / "3 days ago" / "4 months ago"). */
fun relativeConfirmation(iso: String): String? = try {
    val fmt = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).apply {
        timeZone = java.util.TimeZone.getTimeZone("UTC")
    }
    // Only the first 19 characters are parsed, so fractional seconds and any "Z" or offset suffix
    // are dropped and the time is read as UTC.
    val d = fmt.parse(iso.take(19)) ?: return null
    // Integer division floors, so 47 hours gives 1 day; future timestamps go negative and read as
    // "today".
    val days = (System.currentTimeMillis() - d.time) / 86_400_000L
    when {
        days <= 0 -> "today"
        days == 1L -> "yesterday"
        days < 30 -> "$days days ago"
        // Months are 30-day blocks: 95 days gives "3 months ago".
        days < 365 -> "${days / 30} months ago"
        else -> "${days / 365} years ago"
    }
} catch (e: Exception) {
    null
}
