package com.melbelix.halalfinder.onboarding

import androidx.lifecycle.ViewModel
import com.melbelix.halalfinder.data.HalalLevel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Drives first-launch onboarding: the intro -> standard step, and the initial halal standard
 * selections.
 */
class OnboardingViewModel : ViewModel() {

    /**
     * Starts at INTRO with the SELF_REPORTED level and every toggle off.
     */
    private val _uiState = MutableStateFlow(OnboardingUiState())

    /** The current onboarding state. */
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /** Advances from the intro screen to the standard-setup step. */
    fun goToStandard() {
        // update is an atomic read-modify-write, so concurrent setters never overwrite each
        // other's fields. No method here returns to INTRO.
        _uiState.update { it.copy(step = OnboardingStep.STANDARD) }
    }

    /** Sets the minimum verification level the user accepts. */
    fun setMinHalalLevel(level: HalalLevel) {
        _uiState.update { it.copy(minHalalLevel = level) }
    }

    /** Sets whether only Zabihah-verified listings are accepted. */
    fun setZabihahOnly(value: Boolean) {
        _uiState.update { it.copy(zabihahOnly = value) }
    }

    /** Sets whether a third-party certifier is required. */
    fun setRequireCertifier(value: Boolean) {
        _uiState.update { it.copy(requireCertifier = value) }
    }

    /** Sets whether establishments serving alcohol are tolerated. */
    fun setTolerateAlcohol(value: Boolean) {
        _uiState.update { it.copy(tolerateAlcohol = value) }
    }
}
