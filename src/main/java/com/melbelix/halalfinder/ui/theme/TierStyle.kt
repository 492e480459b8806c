/*
 * Label, text color and fill color for one certification tier.
 */
package com.melbelix.halalfinder.ui.theme

import androidx.compose.ui.graphics.Color

data class TierStyle(val label: String, val fg: Color, val bg: Color)
