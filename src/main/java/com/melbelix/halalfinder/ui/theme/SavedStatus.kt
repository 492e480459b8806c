package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color

/** One consolidated re-check prompt for a saved place. [alarming] marks the error-red case. */
data class SavedStatus(val label: String, val color: Color, val alarming: Boolean)
