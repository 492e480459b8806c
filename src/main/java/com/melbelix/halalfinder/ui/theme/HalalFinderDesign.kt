package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.melbelix.halalfinder.R
import com.melbelix.halalfinder.data.FreshnessState
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.VerificationSource
import com.melbelix.halalfinder.data.label

/** Bundled font families: Manrope and Spectral. */
val manrope = FontFamily(
    Font(R.font.manrope_regular, FontWeight.Normal),
    Font(R.font.manrope_medium, FontWeight.Medium),
    Font(R.font.manrope_semibold, FontWeight.SemiBold),
    Font(R.font.manrope_bold, FontWeight.Bold),
    Font(R.font.manrope_extrabold, FontWeight.ExtraBold),
)

val spectral = FontFamily(
    Font(R.font.spectral_regular, FontWeight.Normal),
    Font(R.font.spectral_medium, FontWeight.Medium),
    Font(R.font.spectral_semibold, FontWeight.SemiBold),
    Font(R.font.spectral_bold, FontWeight.Bold),
)

/**
 * The one place certification visuals are resolved: label, foreground and background per
 * verification source; places without a source fall back to their halal level's label.
 */
fun tierStyle(source: VerificationSource?, halalLevel: HalalLevel): TierStyle = when (source) {
    // Each tier pairs its colour family with a distinct text label, so the label still tells tiers
    // apart without the colour.
    VerificationSource.CERTIFIER -> TierStyle("Certified", HalalFinderColors.gold, HalalFinderColors.goldSoft)
    VerificationSource.OWNER -> TierStyle("Owner-claimed", HalalFinderColors.green, HalalFinderColors.ownedSoft)
    VerificationSource.COMMUNITY -> TierStyle("Community-Verified", HalalFinderColors.veg, HalalFinderColors.vegSoft)
    // Without a source, the chip uses neutral grey on canvas and the halal level's label, so it
    // never takes a tier colour.
    null -> TierStyle(halalLevel.label, HalalFinderColors.textSecondary, HalalFinderColors.canvas)
}

/** Trust-score tone: green ≥70 · gold 40–69 · red <40. */
fun trustTone(score: Int): Color = when {
    // Both bounds are inclusive: 70 is green, 69 and 40 are gold, 39 and any negative score are
    // red.
    score >= 70 -> HalalFinderColors.green
    score >= 40 -> HalalFinderColors.gold
    else -> HalalFinderColors.closed
}

/** Freshness → tone: fresh green, aging gold, stale/flagged red. */
fun freshnessTone(state: FreshnessState): Color = when (state) {
    FreshnessState.FRESH -> HalalFinderColors.green
    FreshnessState.AGING -> HalalFinderColors.gold
    // Stale is red here, while savedStatus gives stale saved places a gold prompt.
    FreshnessState.STALE, FreshnessState.FLAGGED_CLOSED -> HalalFinderColors.closed
}
