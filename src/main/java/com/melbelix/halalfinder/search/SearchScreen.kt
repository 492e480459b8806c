/*
 * Renders the discover screen. It reads SearchViewModel state and keeps a local DiscoverFilter
 * chip choice, then shows one of a loading, error, no-results, filtered-empty or list view. Typing
 * only updates the query in the view model. Searches run from the field's search action, from the
 * prayer-space chip, and from an effect that first pushes the standard parameter into the view
 * model. DiscoverFilter narrows the fetched results on the device, so changing that chip never
 * runs a new search.
 */
package com.melbelix.halalfinder.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.ui.components.HalalFinderChip
import com.melbelix.halalfinder.ui.components.RestaurantCard
import com.melbelix.halalfinder.ui.components.SearchField
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope

@Composable
fun SearchScreen(
    repository: RestaurantRepository,
    onOpenRestaurant: (String) -> Unit = {},
    onAddPlace: () -> Unit = {},
    standard: HalalStandard? = null,
    viewModel: SearchViewModel = viewModel(factory = SearchViewModelFactory(repository)),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new SearchUiState triggers
    // recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The chip choice lives in plain remember, not in the view model, so it resets to ALL when
    // this composable leaves composition or the activity is recreated.
    var filter by remember { mutableStateOf(DiscoverFilter.ALL) }

    // Keyed on standard, so it runs on first composition and again whenever standard changes.
    // setStandard must come first because search reads the stored standard. search returns without
    // doing anything while the trimmed query is under 2 characters.
    LaunchedEffect(standard) {
        viewModel.setStandard(standard)
        viewModel.search()
    }
    // This is recomputed on every recomposition and is null until a search has stored results. For
    // example, with 5 results of which 2 have bestBadge CERTIFIER, the CERTIFIED chip leaves 2.
    val shown = uiState.results?.filter { filter.matches(it) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        Spacer(Modifier.height(8.dp))

        // Header: "DISCOVER" over the current query (or "Anywhere"), with an add button.
        Row(verticalAlignment = Alignment.Top) {
            // weight(1f) gives the title column all width left over after the fixed 42dp add
            // button, which keeps the button at the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    "DISCOVER",
                    color = HalalFinderColors.green,
                    fontFamily = manrope,
                    fontWeight = FontWeight.Bold,
                    fontSize = 11.sp,
                    letterSpacing = 1.3.sp,
                )
                Row(
                    modifier = Modifier.padding(top = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(HalalFinderColors.green),
                    )
                    Spacer(Modifier.size(6.dp))
                    // A blank or whitespace-only query reads as "Anywhere".
                    Text(
                        if (uiState.query.isBlank()) "Anywhere" else uiState.query,
                        color = HalalFinderColors.ink,
                        fontFamily = manrope,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 19.sp,
                    )
                }
            }
            // shadow comes before clip so the shadow is drawn around the circle instead of being
            // cut off. clickable comes after clip so the touch ripple stays inside the circle.
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .shadow(6.dp, CircleShape)
                    .clip(CircleShape)
                    .background(HalalFinderColors.green)
                    .clickable(onClick = onAddPlace),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Add,
                    contentDescription = "Add a place",
                    tint = Color.White,
                    modifier = Modifier.size(22.dp),
                )
            }
        }

        Spacer(Modifier.height(14.dp))

        // Keystrokes only change the query, and results refresh only when onSearch fires.
        SearchField(
            value = uiState.query,
            onValueChange = viewModel::onQueryChange,
            onSearch = viewModel::search,
            placeholder = "Search by name or city (e.g. Zaytoun, London)",
        )

        Spacer(Modifier.height(14.dp))

        // Chip rail: every DiscoverFilter plus the prayer-space toggle.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips appear in enum declaration order, and only the CERTIFIED chip shows a check
            // mark.
            DiscoverFilter.entries.forEach { f ->
                HalalFinderChip(
                    label = f.label,
                    selected = filter == f,
                    showCheck = f == DiscoverFilter.CERTIFIED,
                    onClick = { filter = f },
                )
            }
            // Unlike the DiscoverFilter chips, this toggle is sent to the repository:
            // togglePrayerSpace flips the flag and reruns the search.
            HalalFinderChip(
                label = "Prayer space",
                selected = uiState.prayerSpaceOnly,
                onClick = viewModel::togglePrayerSpace,
            )
        }

        when {
            // Branch order matters. Loading hides everything else, and an error hides any earlier
            // results, which the view model keeps on failure. A new search clears error.
            uiState.loading -> CenterFill(Modifier.weight(1f)) { CircularProgressIndicator() }
            // error is a val property of the state object read through a delegate, so it is not
            // smart-cast and needs !! even though this branch already checked it is not null.
            uiState.error != null -> CenterFill(Modifier.weight(1f)) {
                Text(
                    uiState.error!!,
                    color = HalalFinderColors.closed,
                    fontFamily = manrope,
                    fontSize = 14.sp,
                )
            }
            // This covers both the case where no search has stored results yet and a finished
            // search that matched nothing. Either way the user is offered the add-a-place prompt.
            uiState.results.isNullOrEmpty() -> CenterFill(Modifier.weight(1f)) {
                NoResultsState(uiState.query, onAddPlace)
            }
            // This is reached only when the repository returned results but the chip removed them
            // all, so ALL never lands here. For example, OWNED gives "No owner-claimed spots
            // here."
            shown.isNullOrEmpty() -> CenterFill(Modifier.weight(1f)) {
                Text(
                    "No ${filter.label.lowercase()} spots here.",
                    color = HalalFinderColors.textSecondary,
                    fontFamily = manrope,
                    fontSize = 14.sp,
                )
            }
            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                contentPadding = PaddingValues(vertical = 12.dp),
            ) {
                // shown is smart-cast to non-null by the isNullOrEmpty contract above. Restaurant
                // ids serve as keys and must be unique within shown, because LazyColumn rejects
                // duplicate keys.
                items(shown, key = { it.id }) { restaurant ->
                    RestaurantCard(restaurant, onClick = { onOpenRestaurant(restaurant.id) })
                }
            }
        }
    }
}

@Composable
private fun CenterFill(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier goes first, so a weight from the parent Column sizes the slot and
    // fillMaxSize then fills only that slot.
    Box(modifier = modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        content()
    }
}

@Composable
private fun NoResultsState(query: String, onAddPlace: () -> Unit) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // A non-blank query is quoted back to the user, for example: No halal spots found for
        // "Zaytoun" yet.
        Text(
            if (query.isBlank()) "No halal spots found yet — know one? Add it."
            else "No halal spots found for \"$query\" yet — know one? Add it.",
            color = HalalFinderColors.textSecondary,
            fontFamily = manrope,
            fontWeight = FontWeight.Medium,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )

        // Add-a-place button.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(HalalFinderColors.green)
                .clickable(onClick = onAddPlace)
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(7.dp),
        ) {
            // There is no content description because the Text beside it already labels the button
            // for accessibility.
            Icon(
                Icons.Filled.Add,
                contentDescription = null,
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
            Text(
                "Add a place",
                color = Color.White,
                fontFamily = manrope,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
        }
    }
}

/**
 * A top-level composable lambda that draws the progress spinner in the theme green.
 */
val searchLoadingIndicator: @Composable () -> Unit = { CircularProgressIndicator(color = HalalFinderColors.green) }
