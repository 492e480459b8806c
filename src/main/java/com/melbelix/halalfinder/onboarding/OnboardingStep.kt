package com.melbelix.halalfinder.onboarding

/** The two screens of first-launch onboarding, in order. */
enum class OnboardingStep {
    /**
     * INTRO is the default step in OnboardingUiState; goToStandard moves to STANDARD.
     */
    INTRO,
    STANDARD,
}
