package com.melbelix.halalfinder.profile

import com.melbelix.halalfinder.data.User

/**
 * State for the inline email-verification card on the profile screen: request a code
 * ([EmailVerificationViewModel.requestCode]), enter the 6-digit [code], then
 * [EmailVerificationViewModel.confirm].
 */
data class EmailVerificationUiState(
    val step: EmailVerificationStep = EmailVerificationStep.PROMPT,
    val code: String = "",
    val isWorking: Boolean = false,
    /** User-friendly failure message to render inline; null when there's none. */
    val error: String? = null,
    /**
     * Set to the confirmed/refreshed user once verification completes, so the screen can hand it
     * on. Null while still in progress.
     */
    val verifiedUser: User? = null,
) {
    /** The 6-digit code field can only be submitted once it has exactly [VERIFICATION_CODE_LENGTH] digits. */
    val canConfirm: Boolean get() = code.length == VERIFICATION_CODE_LENGTH && !isWorking
}
