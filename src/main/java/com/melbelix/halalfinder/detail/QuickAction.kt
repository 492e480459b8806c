package com.melbelix.halalfinder.detail

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * File-private, so only code in this file can create or read these actions.
 */
private data class QuickAction(val label: String, val icon: ImageVector, val onClick: () -> Unit)
