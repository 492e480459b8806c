package com.melbelix.halalfinder.onboarding

import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.HalalStandard

/**
 * The whole of first-launch onboarding, held in one place so the flow (intro -> pick a
 * standard) and its selections live in a single read-only source of truth.
 */
data class OnboardingUiState(
    val step: OnboardingStep = OnboardingStep.INTRO,
    val minHalalLevel: HalalLevel = HalalLevel.SELF_REPORTED,
    val zabihahOnly: Boolean = false,
    val requireCertifier: Boolean = false,
    val tolerateAlcohol: Boolean = false,
) {
    /** The standard assembled from the current selections. */
    val standard: HalalStandard
        get() = HalalStandard(minHalalLevel, requireCertifier, zabihahOnly, tolerateAlcohol)
}
