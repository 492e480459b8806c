package com.melbelix.halalfinder.profile

/**
 * The inline email-verification sub-flow states, as a single coherent in-screen
 * sequence: prompt, then enter code.
 */
enum class EmailVerificationStep { PROMPT, ENTER_CODE }
