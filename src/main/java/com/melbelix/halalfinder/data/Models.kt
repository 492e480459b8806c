package com.melbelix.halalfinder.data

import kotlin.math.roundToInt

// ----- Display helpers -----

val HalalLevel.label: String get() = when (this) {
    HalalLevel.FULLY_HALAL -> "Fully Halal"
    HalalLevel.HALAL_MEAT_ALCOHOL_SERVED -> "Halal Meat, Serves Alcohol"
    HalalLevel.SEAFOOD_VEGETARIAN_ONLY -> "Seafood & Vegetarian Only"
    HalalLevel.SELF_REPORTED -> "Claims Halal — Not Yet Confirmed"
    HalalLevel.UNVERIFIED -> "Halal Status Unknown"
}

/** Short form for tight layouts where [label] would wrap. */
val HalalLevel.shortLabel: String get() = when (this) {
    // Only SELF_REPORTED has a shorter form; every other level reuses its full label.
    HalalLevel.SELF_REPORTED -> "Claims Halal"
    else -> label
}

/**
 * The verification half of the status, as one phrase naming what backs it.
 * [certifierName] is the verifying certifier's name when known (from a
 * [CertifierEvidence]); without a name the certifier case falls back to "Certified".
 */
fun verificationPhrase(
    bestBadge: VerificationSource?,
    certifierName: String? = null,
): String = when (bestBadge) {
    VerificationSource.CERTIFIER -> if (certifierName != null) "Certified by $certifierName" else "Certified"
    VerificationSource.COMMUNITY -> "Community-verified"
    VerificationSource.OWNER -> "Owner's word"
    null -> "Not yet confirmed"
}

/**
 * A single line combining the claim level with the verification behind it,
 * joined by a middle dot.
 */
fun statusVerification(
    halalLevel: HalalLevel,
    bestBadge: VerificationSource?,
    certifierName: String? = null,
): String = "${halalLevel.label} · ${verificationPhrase(bestBadge, certifierName)}"

/**
 * Wire values for the API, kept apart from the display labels so rewording a label never changes
 * what is sent.
 */
val HalalLevel.apiValue: String get() = when (this) {
    HalalLevel.FULLY_HALAL -> "fully_halal"
    HalalLevel.HALAL_MEAT_ALCOHOL_SERVED -> "halal_meat_alcohol_served"
    HalalLevel.SEAFOOD_VEGETARIAN_ONLY -> "seafood_vegetarian_only"
    HalalLevel.SELF_REPORTED -> "self_reported"
    HalalLevel.UNVERIFIED -> "unverified"
}

/**
 * Any value not listed here shows as "Unknown".
 */
fun slaughterMethodLabel(method: String): String = when (method) {
    "machine" -> "Machine"
    "zabihah_hand" -> "Zabihah (by hand)"
    "mixed" -> "Mixed"
    "not_applicable" -> "Not applicable"
    else -> "Unknown"
}

val VerificationSource.label: String get() = when (this) {
    VerificationSource.CERTIFIER -> "Certifier-Verified"
    VerificationSource.COMMUNITY -> "Community-Verified"
    VerificationSource.OWNER -> "Owner-Claimed"
}

val FreshnessState.label: String get() = when (this) {
    FreshnessState.FRESH -> "Fresh"
    FreshnessState.AGING -> "Aging — worth reconfirming"
    FreshnessState.STALE -> "Stale — needs reconfirming"
    FreshnessState.FLAGGED_CLOSED -> "Flagged as possibly closed"
}

/** True when the restaurant should be re-checked before recommending it. */
val FreshnessState.needsRecheck: Boolean
    get() = this == FreshnessState.STALE || this == FreshnessState.FLAGGED_CLOSED

/**
 * The certifier evidence to surface, chosen from the
 * [VerificationSource.CERTIFIER] verifications: the first one whose cert is still
 * current is preferred over a lapsed one; otherwise the first certifier verification
 * is used and flagged [CertifierEvidence.lapsed]. Null when nothing credits a
 * certifier at all: no verifications, no certifier-source one, or a certifier
 * verification with no name.
 */
fun certifierEvidence(verifications: List<Verification>?, today: String): CertifierEvidence? {
    val certifiers = verifications.orEmpty().filter { it.source == VerificationSource.CERTIFIER }
    // Dates are compared as strings, so the order is right only when both use the same zero-padded
    // form such as yyyy-MM-dd. A cert valid until today, or with no expiry, still counts as current.
    val chosen = certifiers.firstOrNull { it.validUntil == null || it.validUntil >= today }
        ?: certifiers.firstOrNull()
        ?: return null
    // certifierName wins over sourceName. If the chosen entry has neither, the result is null
    // without trying the other certifier entries.
    val name = chosen.certifierName ?: chosen.sourceName ?: return null
    // A missing expiry is never lapsed, and neither is one equal to today.
    val lapsed = chosen.validUntil != null && chosen.validUntil < today
    return CertifierEvidence(certifierName = name, validUntil = chosen.validUntil, lapsed = lapsed)
}

// ----- Domain helpers -----

val Restaurant.priceLabel: String?
    get() = priceLevel?.takeIf { it > 0 }?.let { "$".repeat(it.coerceAtMost(4)) }

/**
 * Below 1000 it shows rounded metres, so 999.6 becomes "1000 m", while 1534 becomes "1.5 km" using
 * the default locale's decimal separator.
 */
val NearbyResult.formattedDistance: String
    get() = if (distanceMeters < 1000) "${distanceMeters.roundToInt()} m"
    else "%.1f km".format(distanceMeters / 1000.0)

/** The editable subset of [User] as a [HalalStandard]. */
val User.standard: HalalStandard
    get() = HalalStandard(
        minHalalLevel = minHalalLevel,
        requireCertifier = requireCertifier,
        zabihahOnly = zabihahOnly,
        tolerateAlcohol = tolerateAlcohol,
    )

/** The standard as a [UserUpdate]. */
fun HalalStandard.asUpdate(): UserUpdate = UserUpdate(
    minHalalLevel = minHalalLevel,
    requireCertifier = requireCertifier,
    zabihahOnly = zabihahOnly,
    tolerateAlcohol = tolerateAlcohol,
)
