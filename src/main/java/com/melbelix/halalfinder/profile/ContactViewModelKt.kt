@file:JvmName("ContactViewModelKt")

package com.melbelix.halalfinder.profile

/** Maximum feedback message length. */
internal const val MAX_MESSAGE_LENGTH = 4000
