package com.melbelix.halalfinder.ui.glossary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/**
 * Info icon that opens a glossary entry; size sets both the icon and its tap target.
 */
@Composable
fun GlossaryInfoIcon(onClick: () -> Unit, size: Dp = 15.dp) {
    // RoundedCornerShape(50) is 50 percent, so the clip is a circle and the ripple from clickable,
    // applied after it, stays round.
    Icon(
        Icons.Outlined.Info,
        contentDescription = "What does this mean?",
        tint = HalalFinderColors.Muted,
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(50))
            .clickable { onClick() },
    )
}

@Composable
fun GlossaryDialog(entry: GlossaryEntry, onDismiss: () -> Unit) {
    // Back press, outside tap and "Got it" all call onDismiss; the dialog stays up until the
    // caller stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        // Clip comes before background so the fill takes the rounded corners, and padding after it
        // keeps text inside the fill.
        Column(
            Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(HalalFinderColors.Surface)
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                entry.term,
                fontFamily = spectral,
                fontWeight = FontWeight.SemiBold,
                fontSize = 21.sp,
                color = HalalFinderColors.Ink,
            )
            Text(
                entry.definition,
                fontFamily = manrope,
                fontWeight = FontWeight.Medium,
                fontSize = 14.5.sp,
                color = HalalFinderColors.TextSecondary,
            )
            // Clickable sits before padding, so the whole padded pill is tappable.
            Box(
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(HalalFinderColors.OwnedSoft)
                    .clickable { onDismiss() }
                    .padding(horizontal = 18.dp, vertical = 9.dp),
            ) {
                Text(
                    "Got it",
                    fontFamily = manrope,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = HalalFinderColors.Green,
                )
            }
        }
    }
}
