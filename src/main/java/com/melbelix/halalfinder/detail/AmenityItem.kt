/*
 * Holds one amenity's label, icon and caution flag, compared by value.
 */
package com.melbelix.halalfinder.detail

import androidx.compose.ui.graphics.vector.ImageVector

internal data class AmenityItem(
    val label: String,
    val icon: ImageVector,
    val caution: Boolean,
)
