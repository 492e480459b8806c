/*
 * Holds three fixed composable lambdas for the nearby screen, each created once as a value of this
 * object rather than on every recomposition: a spinner in the theme green, a centered 14 sp
 * secondary-colored message for a search that found nothing, and a bold green "Try again" label
 * typed with RowScope as receiver so it can fill a slot taking row content.
 */
package com.melbelix.halalfinder.nearby

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope

internal object ComposableSingletonsNearbyScreen {
  /**
   * Lambda #1 declared in [NearbyScreen]
   */
  internal val loadingSpinner: @Composable () -> Unit = {
    CircularProgressIndicator(color = HalalFinderColors.green)
  }

  /**
   * Lambda #3 declared in [NearbyScreen]
   */
  internal val noResultsMessage: @Composable () -> Unit = {
    Text(
      text = "No halal spots in range yet. Try searching a city — or if you know a place we're " +
          "missing, help us put it on the map.",
      color = HalalFinderColors.textSecondary,
      fontSize = 14.sp,
      fontFamily = manrope,
      textAlign = TextAlign.Center
    )
  }

  /**
   * Lambda #2 declared in [NearbyScreen]
   */
  internal val tryAgainLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Try again", fontWeight = FontWeight.Bold, fontFamily = manrope,
      color = HalalFinderColors.green
    )
  }
}
