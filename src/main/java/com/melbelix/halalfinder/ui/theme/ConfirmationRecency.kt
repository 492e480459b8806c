package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color

/** Human confirmation recency + its freshness tone. */
data class ConfirmationRecency(val text: String, val color: Color)
