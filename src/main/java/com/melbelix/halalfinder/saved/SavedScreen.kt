/*
 * Renders the saved-places screen from the state exposed by SavedViewModel, switching between a
 * spinner, an error message, an empty hint, or a lazy list with up to two sections. Each list row
 * goes through SavedItem, which stacks a RestaurantCard, an optional status chip derived from the
 * restaurant's freshness state, and an optional reconfirm row. Taps leave as callbacks: opening a
 * place or choosing "Something changed" calls onOpenRestaurant with its id, while "Still halal?"
 * calls viewModel.confirm(id, true). The view model's confirmingId then switches that row to a
 * saving indicator.
 */
package com.melbelix.halalfinder.saved

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.ui.components.RestaurantCard
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.SavedStatus
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.savedStatus

/**
 * Saved list: a "Needs a re-check" section followed by a "Saved" section,
 * each item shown through [SavedItem]. Items that need a re-check offer the
 * one-tap "Still halal?" reconfirm and "Something changed".
 */
@Composable
fun SavedScreen(
    repository: RestaurantRepository,
    onOpenRestaurant: (String) -> Unit = {},
    viewModel: SavedViewModel = viewModel(factory = SavedViewModelFactory(repository)),
) {
    // Reading through the `by` delegate gives the latest state on every access, so every branch
    // below recomposes when the view model emits a new state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Load on first show, while no results are loaded yet.
    LaunchedEffect(Unit) {
        // Keying on Unit runs this once each time the screen enters composition; the null check
        // skips the load when results are already present, so returning to the screen does not
        // reload.
        if (state.results == null) viewModel.load()
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .padding(horizontal = 20.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))
        Text(
            "YOUR HALAL LIST",
            color = HalalFinderColors.green, fontSize = 11.sp,
            fontWeight = FontWeight.Bold, fontFamily = manrope, letterSpacing = 1.3.sp,
        )
        Text(
            "Saved", modifier = Modifier.padding(top = 4.dp),
            color = HalalFinderColors.ink, fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold, fontFamily = manrope,
        )

        // The branches are checked in order, so when loading and error are both set the spinner is
        // shown, and the error hides the empty hint.
        when {
            // Modifier.weight comes from the Column scope and makes the centered box take all
            // height left below the two titles.
            state.loading -> CenterFill(Modifier.weight(1f)) {
                CircularProgressIndicator(color = HalalFinderColors.green)
            }
            state.error != null -> CenterFill(Modifier.weight(1f)) {
                // The !! is needed because Kotlin cannot smart-cast a property read through the
                // delegate `state`. The branch condition has just checked that it is non-null.
                Text(
                    state.error!!, color = HalalFinderColors.closed,
                    fontSize = 14.sp, fontFamily = manrope,
                )
            }
            state.isEmpty -> CenterFill(Modifier.weight(1f)) {
                Text(
                    "Nothing saved yet. Tap Save on any place to keep your picks here.",
                    color = HalalFinderColors.textSecondary,
                    fontSize = 14.sp, lineHeight = 21.sp, fontFamily = manrope,
                )
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A section and its header are emitted only when its list is non-empty. Keys must
                // be unique across the whole LazyColumn, so a restaurant id must not appear in
                // both lists.
                if (state.needsRecheck.isNotEmpty()) {
                    item(key = "needs-header") {
                        // The count is passed as text; three items needing a re-check give the
                        // header "NEEDS A RE-CHECK 3".
                        SectionHeader("Needs a re-check", "${state.needsRecheck.size}")
                    }
                    // confirming is true only for the row whose id equals state.confirmingId, so
                    // at most one row shows the saving indicator at a time.
                    items(state.needsRecheck, key = { it.id }) { restaurant ->
                        SavedItem(
                            restaurant = restaurant,
                            confirming = state.confirmingId == restaurant.id,
                            onOpen = { onOpenRestaurant(restaurant.id) },
                            onStillHalal = { viewModel.confirm(restaurant.id, true) },
                            onChanged = {
                                onOpenRestaurant(restaurant.id)
                            },
                        )
                    }
                }
                if (state.healthy.isNotEmpty()) {
                    item(key = "saved-header") {
                        SectionHeader("Saved", "${state.healthy.size}")
                    }
                    // Healthy items pass neither reconfirm callback, so they get no reconfirm row,
                    // though a status chip still appears if their freshness yields one.
                    items(state.healthy, key = { it.id }) { restaurant ->
                        SavedItem(
                            restaurant = restaurant,
                            onOpen = { onOpenRestaurant(restaurant.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows the title uppercased with the count beside it in the muted color.
 */
@Composable
private fun SectionHeader(title: String, count: String) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            title.uppercase(), color = HalalFinderColors.textSecondary,
            fontSize = 11.sp, fontWeight = FontWeight.Bold,
            fontFamily = manrope, letterSpacing = 1.1.sp,
        )
        Text(
            count, color = HalalFinderColors.muted,
            fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
        )
    }
}

/**
 * One saved item: the Catalog's [RestaurantCard], a status chip when the
 * item's freshness yields one, and — when [onStillHalal] is given — a
 * reconfirm row ("Still halal?", plus "Something changed" when [onChanged] is
 * given), or a saving indicator while [confirming].
 *
 * [onChanged] null = not offered.
 */
@Composable
fun SavedItem(
    restaurant: Restaurant,
    confirming: Boolean = false,
    onOpen: () -> Unit,
    onStillHalal: (() -> Unit)? = null,
    onChanged: (() -> Unit)? = null,
) {
    // A null status means no chip is drawn for this item.
    val status = savedStatus(restaurant.trustProfile.freshnessState)
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The card always comes first; the chip and the reconfirm row follow below it with 8dp
        // gaps.
        RestaurantCard(restaurant = restaurant, onClick = onOpen)
        if (status != null) StatusChip(status)
        // The reconfirm row depends only on onStillHalal; passing onChanged alone shows nothing.
        if (onStillHalal != null) {
            ReconfirmRow(
                confirming = confirming,
                onStillHalal = onStillHalal,
                onChanged = onChanged,
            )
        }
    }
}

@Composable
private fun StatusChip(status: SavedStatus) {
    // Alarming statuses take the "closed" tint; the rest gold.
    val tint = if (status.alarming) HalalFinderColors.closed else HalalFinderColors.gold
    // Modifier order matters here: the first padding offsets the chip by 4dp, while the padding
    // after background sits inside the tinted shape, so the 10% tint covers the text plus its
    // inner padding.
    Text(
        text = status.label,
        modifier = Modifier
            .padding(start = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(tint.copy(alpha = 0.1f))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        color = tint,
        fontSize = 11.5.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
    )
}

@Composable
private fun ReconfirmRow(
    confirming: Boolean,
    onStillHalal: () -> Unit,
    onChanged: (() -> Unit)?,
) {
    Row(
        modifier = Modifier.padding(start = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While confirming, the buttons are replaced by the spinner, so neither can be tapped
        // again until confirmingId moves off this row.
        if (confirming) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = HalalFinderColors.green, strokeWidth = 2.dp,
            )
            Text(
                "Saving…", color = HalalFinderColors.textSecondary,
                fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope,
            )
        } else {
            ReconfirmButton("Still halal?", filled = true, onClick = onStillHalal)
            if (onChanged != null) {
                ReconfirmButton(
                    "Something changed", filled = false, onClick = onChanged,
                )
            }
        }
    }
}

@Composable
private fun ReconfirmButton(label: String, filled: Boolean, onClick: () -> Unit) {
    // Filled buttons use a green background with surface-colored text; unfilled ones use ownedSoft
    // with green text.
    val textColor = if (filled) HalalFinderColors.surface else HalalFinderColors.green
    // clip comes before clickable so the touch feedback stays inside the rounded shape, and
    // clickable comes before padding so the whole padded area responds to taps.
    Text(
        text = label,
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (filled) HalalFinderColors.green else HalalFinderColors.ownedSoft)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = textColor,
        fontSize = 12.5.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
    )
}

/**
 * The caller's modifier, such as weight(1f), is applied first, then the box fills the given space
 * and centers its content inside 32dp of padding.
 */
@Composable
private fun CenterFill(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier.fillMaxSize().padding(32.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}
