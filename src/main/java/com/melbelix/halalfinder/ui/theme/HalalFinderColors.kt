package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Locked app palette. Certainty tiers each get their own color family paired with a distinct
 * text label:
 *      certified → [gold] + light [goldSoft]
 *      owner-claimed → [green] + [ownedSoft]
 *      community-verified → [veg] + [vegSoft]
 *      no verification source → [textSecondary] on [canvas]
 */
object HalalFinderColors {

    // ── Surfaces & neutrals ───────────────────────────────────────────────────────────────
    val background  = Color(0xFFF6F4EF)  // app backdrop — warm near-white
    val canvas      = Color(0xFFE9E5DE)  // soft warm muted fill
    val surface     = Color(0xFFFFFFFF)  // card / sheet surface
    val ink         = Color(0xFF16211D)  // primary text
    val textSecondary = Color(0xFF6B746F) // secondary text
    val muted       = Color(0xFF9A938A)  // meta text

    // ── Brand green family ────────────────────────────────────────────────────────────────
    val green     = Color(0xFF0F5C48)    // owner-claimed tone, fresh / high-trust tone
    val greenDark = Color(0xFF0A3D30)

    // ── Certification — gold ──────────────────────────────────────────────────────────────
    val gold     = Color(0xFFA9772A)     // certified tier, aging / mid-trust tone
    val goldSoft = Color(0xFFF5EAD2)     // gold chip fill

    val star = Color(0xFFE0A93B)         // distinct from tier gold (rating, not certification)

    // ── Other certainty families ──────────────────────────────────────────────────────────
    val ownedSoft = Color(0xFFDCEAE3)    // owner-claimed fill
    val veg       = Color(0xFF4C8A3F)    // community-verified tone
    val vegSoft   = Color(0xFFE5EEDB)    // community-verified fill

    /**
     * Shared by the Material error role, closed and stale freshness, flagged saved places and
     * trust scores under 40.
     */
    val closed = Color(0xFFB0392F)       // error red + closed / stale status
    /**
     * The alpha byte 0x14 is 20/255, about 8%, over the ink RGB.
     */
    val hairline = Color(0x1416211D)     // borders / dividers (ink at ~8% alpha)
}
