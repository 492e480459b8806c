package com.melbelix.halalfinder.auth

/** The two screens of the forgot-password flow. */
enum class ForgotPasswordStep {
    /**
     * Starting step; a successful requestCode is the only move to RESET.
     */
    REQUEST_CODE,
    RESET,
}
