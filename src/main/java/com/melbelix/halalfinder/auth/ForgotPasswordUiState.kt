package com.melbelix.halalfinder.auth

/**
 * UI state for the forgot-password flow, which has two steps: request a reset code by email,
 * then enter that code and a new password. [done] flips to true once the password is reset.
 */
data class ForgotPasswordUiState(
    val step: ForgotPasswordStep = ForgotPasswordStep.REQUEST_CODE,
    val email: String = "",
    val code: String = "",
    val password: String = "",
    val isWorking: Boolean = false,
    /** User-facing error to show, or null. */
    val error: String? = null,
    /** True once the password has been reset. */
    val done: Boolean = false,
) {
    /**
     * A whitespace-only email counts as blank. No new request is allowed while a call is in
     * flight, and requestCode trims the email before sending it.
     */
    val canRequestCode: Boolean get() = email.isNotBlank() && !isWorking

    // A 6-digit code and a password of at least 8 characters.
    val canReset: Boolean
        get() = code.length == RESET_CODE_LENGTH && password.length >= MIN_PASSWORD_LENGTH && !isWorking
}
