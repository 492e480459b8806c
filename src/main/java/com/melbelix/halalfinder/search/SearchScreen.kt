package com.melbelix.halalfinder.search

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable

import com.melbelix.halalfinder.ui.theme.HalalFinderColors

/**
 * Kept as a shared value so every caller gets the same spinner in the theme's green.
 */
val searchLoadingIndicator: @Composable () -> Unit = { CircularProgressIndicator(color = HalalFinderColors.Green) }
