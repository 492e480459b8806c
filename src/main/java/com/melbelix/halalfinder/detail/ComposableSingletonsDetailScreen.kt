/*
 * Two fixed composable lambdas draw a Share row and a Report row, each an icon beside a label in
 * the theme's Manrope font. As top-level values, each lambda is created once and can fill any
 * parameter of type @Composable () -> Unit.
 */
package com.melbelix.halalfinder.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope

internal val shareLambda: (@Composable () -> Unit) = @Composable {
            // The 8 dp gap separates icon from label, and vertical centring lines the 16 dp icon
            // up with the 14 sp text.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null content description marks the icon as decorative, so accessibility
                // services skip it and read only the label.
                Icon(
                    Icons.Filled.Share, null,
                    Modifier.size(16.dp),
                    tint = HalalFinderColors.green,
                )
                Text(
                    "Share",
                    color = HalalFinderColors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = manrope,
                )
            }
        }

/**
 * This has the same layout as shareLambda and differs only in icon, tint and text, so style
 * changes to one should be mirrored in the other.
 */
internal val reportLambda: (@Composable () -> Unit) = @Composable {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The closed colour, rather than green, sets the report action apart from share.
                Icon(
                    Icons.Outlined.Flag, null,
                    Modifier.size(16.dp),
                    tint = HalalFinderColors.closed,
                )
                Text(
                    "Report this place",
                    color = HalalFinderColors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = manrope,
                )
            }
        }
