package com.melbelix.halalfinder.profile

/** Length of the one-time verification code. */
internal const val VERIFICATION_CODE_LENGTH = 6
