/*
 * Supplies plain-language help text for the halal-status and verification vocabulary and shows it
 * in a dialog. Glossary turns a HalalLevel or VerificationSource into a GlossaryEntry through
 * exhaustive when blocks, and holds three fixed entries for general terms. GlossaryInfoIcon only
 * reports a tap through onClick, and the caller chooses the entry to pass to GlossaryDialog. That
 * dialog renders the term and definition and calls onDismiss both from the platform dismiss
 * request and from its Got it button.
 */
package com.melbelix.halalfinder.ui.glossary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.VerificationSource
import com.melbelix.halalfinder.data.label
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/** Plain-language glossary for the trust vocabulary. */
object Glossary {

    /** Explains one halal level; the term is the level's own [label]. */
    fun forHalalLevel(level: HalalLevel): GlossaryEntry {
        // The when is an expression with no else branch, so adding a HalalLevel constant stops
        // this from compiling until that constant gets a definition here.
        val definition = when (level) {
            HalalLevel.FULLY_HALAL ->
                "Everything on the menu is halal, and there's no alcohol or pork anywhere on the premises."
            HalalLevel.SEAFOOD_VEGETARIAN_ONLY ->
                "No meat on the menu at all, so the halal-meat question never comes up."
            HalalLevel.HALAL_MEAT_ALCOHOL_SERVED ->
                "The meat is genuinely halal, but the place also serves alcohol — your call whether that works for you."
            HalalLevel.SELF_REPORTED ->
                "The restaurant says it's halal; no certifier or community member has confirmed it yet."
            HalalLevel.UNVERIFIED ->
                "We don't have reliable halal information for this place yet — order with care, or help us check it."
        }
        return GlossaryEntry(term = level.label, definition = definition)
    }

    /** Explains one verification badge; the term is the source's own [label]. */
    fun forBadge(source: VerificationSource): GlossaryEntry {
        // Same exhaustiveness rule as forHalalLevel: a new VerificationSource constant needs a
        // definition here before the code compiles.
        val definition = when (source) {
            VerificationSource.CERTIFIER ->
                "A recognised halal authority inspected this place and issued a certificate — the strongest proof."
            VerificationSource.COMMUNITY ->
                "Enough local Muslims have vouched that this place is halal. Trusted, though not an official certificate."
            VerificationSource.OWNER ->
                "The owner told us it's halal. A helpful start, but not independently checked."
        }
        return GlossaryEntry(term = source.label, definition = definition)
    }

    /**
     * Fixed entry for the status concept as a whole; its definition lists the five levels in the
     * same order as the branches of forHalalLevel, so the text should be kept in step when levels
     * change.
     */
    val halalLevels = GlossaryEntry(
        term = "Halal status",
        definition = "How halal a place is, from strictest to most cautious: fully halal, seafood & vegetarian only, " +
            "halal meat but alcohol served, claims halal but not yet confirmed, and status unknown.",
    )

    /**
     * Fixed entry separating what the food is from who confirmed it, matching the split between
     * forHalalLevel and forBadge.
     */
    val halalVsCertified = GlossaryEntry(
        term = "Halal vs. Certified",
        definition = "“Halal” is about the food. “Certified” is about who checked. " +
            "A corner grill can be fully halal and never certified — just a family doing it right. " +
            "A certified kitchen can still pour beer at the bar. So we show both: what's halal here, " +
            "and right beside it, who confirmed it and how recently.",
    )

    val zabihah = GlossaryEntry(
        term = "Zabihah",
        definition = "Zabihah means the animal was slaughtered by hand in the Islamic way, with God's name said over it. Some Muslims eat only zabihah meat.",
    )
}

/**
 * Only reports taps; it holds no state and opens nothing itself. Clipping to a 50 percent rounded
 * shape before clickable keeps the press ripple circular at any size.
 */
@Composable
fun GlossaryInfoIcon(onClick: () -> Unit, size: Dp = 15.dp) {
    Icon(
        Icons.Outlined.Info,
        contentDescription = "What does this mean?",
        tint = HalalFinderColors.muted,
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(50))
            .clickable { onClick() },
    )
}

@Composable
fun GlossaryDialog(entry: GlossaryEntry, onDismiss: () -> Unit) {
    // Dialog calls onDismiss on a back press or a tap outside; the caller must then stop composing
    // this dialog, since nothing here hides it.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(HalalFinderColors.surface)
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                entry.term,
                fontFamily = spectral,
                fontWeight = FontWeight.SemiBold,
                fontSize = 21.sp,
                color = HalalFinderColors.ink,
            )
            Text(
                entry.definition,
                fontFamily = manrope,
                fontWeight = FontWeight.Medium,
                fontSize = 14.5.sp,
                color = HalalFinderColors.textSecondary,
            )
            // A clickable Box stands in for a button; clip and background come before clickable so
            // the ripple follows the rounded 12 dp shape, and padding after it keeps the whole
            // padded area tappable.
            Box(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(HalalFinderColors.ownedSoft)
                    .clickable { onDismiss() }
                    .padding(horizontal = 18.dp, vertical = 9.dp),
            ) {
                Text(
                    "Got it",
                    fontFamily = manrope,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = HalalFinderColors.green,
                )
            }
        }
    }
}
