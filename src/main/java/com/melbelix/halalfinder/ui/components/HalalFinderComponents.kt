/*
 * Stateless Compose building blocks for the app's screens: image tiles, rating, trust and tier
 * indicators, a filter chip, a search field, a restaurant list card, a section card and a primary
 * button. RestaurantCard composes the smaller pieces (PhotoImage, TrustPill, TierBadge,
 * RatingLabel) and takes its colours and wording from theme helpers such as tierStyle, trustTone
 * and confirmationRecency, and from data extensions such as priceLabel and shortLabel. None of the
 * components uses remember, so the caller owns all state. Clicks, typed text and search actions go
 * back through the callbacks, and new values come back in as parameters. Every text element uses
 * the manrope font and colours from HalalFinderColors.
 */
package com.melbelix.halalfinder.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.priceLabel
import com.melbelix.halalfinder.data.shortLabel
import com.melbelix.halalfinder.data.verificationPhrase
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.TierStyle
import com.melbelix.halalfinder.ui.theme.confirmationRecency
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.tierStyle
import com.melbelix.halalfinder.ui.theme.trustTone

// Gradient placeholder tile; real photos go through PhotoImage below.
@Composable
fun PhotoThumb(size: Dp = 88.dp) {
    // Draws only a gradient tile. The clip comes before the background, so the gradient fills the
    // rounded shape and not the full square.
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(14.dp))
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFFE9E5DD), Color(0xFFF1EEE7))
                )
            )
    )
}

/**
 * Uses the same gradient as PhotoThumb as a backdrop, so a null url gives a tile that looks
 * exactly like PhotoThumb. The image sits inside the clipped box, so its corners are rounded by
 * the same corner radius.
 */
@Composable
fun PhotoImage(url: String?, size: Dp = 88.dp, corner: Dp = 14.dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(corner))
            .background(
                Brush.linearGradient(
                    listOf(Color(0xFFE9E5DD), Color(0xFFF1EEE7))
                )
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no url, nothing is drawn over the gradient.
        if (url != null) {
            // Crop scales the image to cover the whole square and cuts off whatever overflows.
            // This keeps every thumbnail the same size whatever the image's aspect ratio.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Shows a star, the rating rounded to one decimal and, when given, the review count in
 * parentheses.
 */
@Composable
fun RatingLabel(rating: Double, reviewCount: Int? = null) {
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(13.dp),
            tint = HalalFinderColors.star,
        )
        // Rounds to one place, so 4.66 shows as "4.7" and 4.0 as "4.0". String.format uses the
        // default locale, so some locales show a comma as the decimal separator.
        Text(
            text = "%.1f".format(rating),
            color = HalalFinderColors.ink,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = manrope,
        )
        // A null count hides this text entirely, while a count of 0 still shows "(0)".
        if (reviewCount != null) {
            Text(
                text = "($reviewCount)",
                color = HalalFinderColors.muted,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = manrope,
            )
        }
    }
}

/**
 * Label, foreground and background all come from the given TierStyle. The check icon is shown for
 * every tier.
 */
@Composable
fun TierBadge(style: TierStyle) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(style.bg)
            .padding(horizontal = 9.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(11.dp),
            tint = style.fg,
        )
        Text(
            text = style.label,
            color = style.fg,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = manrope,
        )
    }
}

/**
 * The background colour comes from trustTone(score). CircleShape rounds the corners by half the
 * height, so a score wider than it is tall gives a pill with rounded ends rather than a circle.
 * When large is true, the padding and font size grow together.
 */
@Composable
fun TrustPill(score: Int, large: Boolean = false) {
    Text(
        text = score.toString(),
        modifier = Modifier
            .clip(CircleShape)
            .background(trustTone(score))
            .padding(horizontal = if (large) 14.dp else 9.dp, vertical = if (large) 6.dp else 4.dp),
        color = Color.White,
        fontSize = if (large) 20.sp else 12.sp,
        fontWeight = FontWeight.ExtraBold,
        fontFamily = manrope,
    )
}

/**
 * Whether the chip looks selected depends only on the selected flag passed in. The chip never
 * toggles itself, so the caller must change selected inside onClick. The shadow is applied before
 * the clip so it draws around the rounded shape. Clickable comes after the clip, so the ripple
 * stays inside the corners. The padding comes after clickable, so the whole padded area responds
 * to taps.
 */
@Composable
fun HalalFinderChip(
    label: String,
    selected: Boolean,
    showCheck: Boolean = false,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .shadow(if (selected) 0.dp else 1.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) HalalFinderColors.green else HalalFinderColors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 15.dp, vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The check icon follows showCheck on its own. Its tint changes with the selection: white
        // on the green fill, gold on the plain surface.
        if (showCheck) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(13.dp),
                tint = if (selected) Color.White else HalalFinderColors.gold,
            )
        }
        Text(
            text = label,
            color = if (selected) Color.White else Color(0xFF3C463F),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.SemiBold,
            fontFamily = manrope,
        )
    }
}

/**
 * A controlled field: the shown text is always the value passed in, and each edit goes only to
 * onValueChange. onSearch runs when the keyboard's search key is pressed. The field itself does
 * not clear its text or hide the keyboard.
 */
@Composable
fun SearchField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    placeholder: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .shadow(6.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(HalalFinderColors.surface)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = HalalFinderColors.muted,
        )
        // The Box stacks its children in order, so the text field is drawn over the placeholder.
        // Both use the same size and weight, so the placeholder sits where the typed text will
        // appear.
        Box(modifier = Modifier.fillMaxWidth()) {
            // Placeholder drawn underneath the field while it is empty
            if (value.isEmpty()) {
                Text(
                    text = placeholder,
                    color = HalalFinderColors.muted,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = manrope,
                )
            }
            // singleLine keeps input to one line, so the keyboard's action key triggers
            // ImeAction.Search through KeyboardActions instead of inserting a line break.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = TextStyle(
                    color = HalalFinderColors.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = manrope,
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
                singleLine = true,
            )
        }
    }
}

/**
 * Card for a place in list form. Leads with the establishment identity, then the
 * halal trust profile; [meta] is an optional context line inserted between the
 * rating and the verification recency.
 */
@Composable
fun RestaurantCard(
    restaurant: Restaurant,
    meta: String? = null,
    onClick: () -> Unit,
) {
    // The same trust profile feeds four parts of the card: the score pill, the tier badge, the
    // level line and the recency text.
    val profile = restaurant.trustProfile
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(8.dp, RoundedCornerShape(20.dp))
            .clip(RoundedCornerShape(20.dp))
            .background(HalalFinderColors.surface)
            .clickable(onClick = onClick)
            .padding(13.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null photoUrl leaves just the gradient tile in the photo's place.
        PhotoImage(restaurant.photoUrl)
        // Weight gives this column all the width left after the 88dp photo and the 13dp gap.
        Column(
            modifier = Modifier.weight(1f),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // With fill = false, a long name shrinks and ends in an ellipsis so the trust pill
                // keeps its room, while a short name is not stretched. SpaceBetween then pushes
                // the pill to the right edge.
                Text(
                    text = restaurant.name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = HalalFinderColors.ink,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = manrope,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Keeps at least 8dp between a truncated name and the pill.
                Spacer(Modifier.size(8.dp))
                TrustPill(score = profile.trustScore)
            }
            Row(
                modifier = Modifier.padding(top = 3.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Joins the cuisines with middle dots, so ["Turkish", "Grill"] becomes "Turkish ·
                // Grill". An empty list skips the text, and the row then starts with the price.
                if (restaurant.cuisine.isNotEmpty()) {
                    Text(
                        text = restaurant.cuisine.joinToString(" · "),
                        color = HalalFinderColors.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = manrope,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // A null priceLabel means no price text is shown.
                val price = restaurant.priceLabel
                if (price != null) {
                    Text(
                        text = price,
                        color = HalalFinderColors.muted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = manrope,
                    )
                }
            }
            Box(modifier = Modifier.padding(top = 8.dp)) {
                // The badge style is chosen from both the best badge and the halal level.
                TierBadge(tierStyle(profile.bestBadge, profile.halalLevel))
            }
            // Combines the level's short label with the phrase for the best badge, on one line
            // that is cut off with an ellipsis.
            Text(
                text = "${profile.halalLevel.shortLabel} · ${verificationPhrase(profile.bestBadge)}",
                modifier = Modifier.padding(top = 6.dp),
                color = HalalFinderColors.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = manrope,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The rating and meta each bring their own trailing dot, and the recency text is
            // always last, so no dot is left dangling. With both present the row reads rating ·
            // meta · recency; with neither it shows only the recency.
            Row(
                modifier = Modifier.padding(top = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                restaurant.rating?.let {
                    // Called without a review count, so the card shows only the star and the
                    // score.
                    RatingLabel(it)
                    Text(text = "·", color = HalalFinderColors.muted)
                }
                if (meta != null) {
                    Text(
                        text = meta,
                        color = HalalFinderColors.textSecondary,
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = manrope,
                    )
                    Text(text = "·", color = HalalFinderColors.muted)
                }
                // confirmationRecency supplies both the wording and its colour from the same
                // profile.
                val recency = confirmationRecency(profile)
                Text(
                    text = recency.text,
                    color = recency.color,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = manrope,
                )
            }
        }
    }
}

/** A titled white card holding one section of a screen. */
@Composable
fun SectionCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Unlike RestaurantCard, this card has no shadow. The title and every child of content share
    // the 10dp spacing of this column.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(HalalFinderColors.surface)
            .padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, color = HalalFinderColors.ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, fontFamily = manrope)
        // Content runs in ColumnScope, so callers can use column modifiers such as weight or align
        // on their children.
        content()
    }
}

/**
 * The full-width primary action. [working] puts a spinner in the label's place.
 */
@Composable
fun PrimaryButton(label: String, enabled: Boolean, working: Boolean = false, onClick: () -> Unit) {
    // The top padding comes after the 52dp height, so the green area is 48dp tall with a 4dp
    // transparent gap above it. The clip and background come after the padding, so that gap stays
    // unpainted. Clicks depend only on enabled, not on working.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(top = 4.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (enabled) {
                    HalalFinderColors.green
                } else {
                    // When disabled, the button shows the same green at half opacity, and the
                    // clickable modifier ignores taps.
                    HalalFinderColors.green.copy(alpha = 0.5f)
                },
            )
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The box height is fixed, so swapping the label for the 20dp spinner does not change the
        // button's size.
        if (working) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = label,
                color = Color.White,
                fontFamily = manrope,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
        }
    }
}
