package com.melbelix.halalfinder.ui.glossary

import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.VerificationSource
import com.melbelix.halalfinder.data.getLabel

/** Plain-language glossary for the trust vocabulary. */
object Glossary {

    /** Explains one halal level; the term is the level's own [getLabel] label. */
    fun forHalalLevel(level: HalalLevel): GlossaryEntry {
        // Because this when is used as an expression, it must cover every HalalLevel, so adding a
        // level stops compilation until it gets a definition here.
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
        return GlossaryEntry(term = getLabel(level), definition = definition)
    }

    /** Explains one verification badge; the term is the source's own [getLabel] label. */
    fun forBadge(source: VerificationSource): GlossaryEntry {
        // The same exhaustiveness applies as in forHalalLevel: a new VerificationSource needs its
        // own definition before this compiles.
        val definition = when (source) {
            VerificationSource.CERTIFIER ->
                "A recognised halal authority inspected this place and issued a certificate — the strongest proof."
            VerificationSource.COMMUNITY ->
                "Enough local Muslims have vouched that this place is halal. Trusted, though not an official certificate."
            VerificationSource.OWNER ->
                "The owner told us it's halal. A helpful start, but not independently checked."
        }
        return GlossaryEntry(term = getLabel(source), definition = definition)
    }

    /**
     * This summary lists the five levels in the same order as the branches in forHalalLevel,
     * strictest first. Keep both in step when levels are added, removed or renamed.
     */
    val halalLevels = GlossaryEntry(
        term = "Halal status",
        definition = "How halal a place is, from strictest to most cautious: fully halal, seafood & vegetarian only, " +
            "halal meat but alcohol served, claims halal but not yet confirmed, and status unknown.",
    )

    /**
     * This text is fixed and not derived from any enum, so it does not follow changes to levels or
     * badges.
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
