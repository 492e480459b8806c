/*
 * Holds two fixed composable lambdas for the saved screen: a spinner and an empty-state message.
 * As values on an object, each is built once and every read returns the same lambda instance.
 * Neither reads any state; colours and the manrope font come from the app theme.
 */
package com.melbelix.halalfinder.saved

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope

internal object ComposableSingletonsSavedScreen {
    /**
     * Indeterminate spinner in the theme green, with no size or modifier set here.
     */
    val loadingSpinner: @Composable () -> Unit = {
        CircularProgressIndicator(color = HalalFinderColors.green)
    }

    /**
     * Icon, title and hint stack centred horizontally, 8 dp apart; the hint also uses centre text
     * alignment so its wrapped lines stay centred.
     */
    val emptyState: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null contentDescription lets accessibility services skip the icon, since the text
            // below carries the meaning.
            Icon(
                Icons.Filled.BookmarkBorder,
                contentDescription = null,
                modifier = Modifier.size(34.dp),
                tint = HalalFinderColors.muted,
            )
            Text(
                "No saved spots yet",
                color = HalalFinderColors.ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = manrope,
            )
            Text(
                "Tap the bookmark on a Trust Profile to save it here.",
                color = HalalFinderColors.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = manrope,
                textAlign = TextAlign.Center,
            )
        }
    }
}
