/*
 * Shows nearby halal restaurants once fine-location permission is settled. NearbyScreen reads
 * NearbyViewModel's state flow. On first composition it either calls loadNearby directly or asks
 * for permission, and the permission result routes to loadNearby or onPermissionDenied. Sort chips
 * call setSort, and the body shows one of four states: spinner, error with retry, empty message,
 * or list. CenterFill centres the non-list states in the height left under the header.
 */
package com.melbelix.halalfinder.nearby

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.NearbySort
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.formattedDistance
import com.melbelix.halalfinder.ui.components.HalalFinderChip
import com.melbelix.halalfinder.ui.components.RestaurantCard
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope

/**
 * With the default argument, viewModel() returns the view model already held by the current owner,
 * so the factory only runs when no instance exists yet.
 */
@Composable
fun NearbyScreen(
    repository: RestaurantRepository,
    locationProvider: LocationProvider,
    onOpenRestaurant: (String) -> Unit = {},
    viewModel: NearbyViewModel = viewModel(
        factory = NearbyViewModelFactory(repository, locationProvider),
    ),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and every
    // new state value recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The launcher is registered during composition, so it must be created on every composition
    // before any launch call. Its callback is the only place a permission answer reaches the view
    // model.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) viewModel.loadNearby() else viewModel.onPermissionDenied()
    }

    // On first show, load right away if location is granted, otherwise ask for it,
    // unless results are already there or the permission was denied.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so this check reads the state captured at first
        // composition. A view model that already holds results skips reloading when the screen
        // re-enters composition.
        if (state.results == null && !state.permissionDenied) {
            // Only ACCESS_FINE_LOCATION is checked and requested; a coarse-only grant does not
            // count as granted here.
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) == PackageManager.PERMISSION_GRANTED

            if (granted) viewModel.loadNearby() else {
                permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(8.dp))

        Text(
            text = "DISCOVER",
            color = HalalFinderColors.green,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = manrope,
            letterSpacing = 1.3.sp,
        )
        Text(
            text = "Halal near you",
            color = HalalFinderColors.ink,
            fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold,
            fontFamily = manrope,
            modifier = Modifier.padding(top = 4.dp),
        )

        Spacer(Modifier.height(14.dp))

        // Sort chips scroll horizontally on narrow screens.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The explicit list fixes the chip order on screen. A chip is selected when it equals
            // state.sort.
            listOf(NearbySort.DISTANCE, NearbySort.TRUST, NearbySort.FRESHNESS).forEach { chip ->
                HalalFinderChip(
                    label = chip.label,
                    selected = state.sort == chip,
                    onClick = { viewModel.setSort(chip) },
                )
            }
        }

        when {
            // The branches are tested in order, so loading wins over error and error wins over
            // empty. For example, a state with loading true and an error set still shows the
            // spinner.
            state.loading -> CenterFill(Modifier.weight(1f)) {
                CircularProgressIndicator(
                    color = HalalFinderColors.green,
                    strokeWidth = 2.dp,
                    modifier = Modifier.size(32.dp),
                )
            }

            state.error != null -> CenterFill(Modifier.weight(1f)) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        text = state.error!!,
                        color = HalalFinderColors.closed,
                        fontSize = 14.sp,
                        fontFamily = manrope,
                        textAlign = TextAlign.Center,
                    )
                    // Retry relaunches the permission request instead of calling loadNearby
                    // itself. If the permission is already granted, the result callback reports
                    // granted and loadNearby runs.
                    TextButton(
                        onClick = {
                            permissionLauncher.launch(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                            )
                        },
                    ) {
                        Text(
                            text = "Try again",
                            color = HalalFinderColors.green,
                            fontFamily = manrope,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // This branch covers both cases with no rows: results still null (nothing loaded yet)
            // and an empty list returned by a load.
            state.results.isNullOrEmpty() -> CenterFill(Modifier.weight(1f)) {
                Text(
                    text = "No restaurants nearby",
                    color = HalalFinderColors.textSecondary,
                    fontSize = 14.sp,
                    fontFamily = manrope,
                    textAlign = TextAlign.Center,
                )
            }

            else -> LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // state.results is a property read, so it is not smart-cast to non-null. The elvis
                // gives items a non-null type; the branch above already guarantees at least one
                // element.
                val items = state.results ?: emptyList()
                // Keying by restaurant id keeps each card's identity when a new sort reorders the
                // list. LazyColumn requires unique keys, so two results with the same id would
                // fail here.
                items(
                    items = items,
                    key = { it.restaurant.id },
                    contentType = { null },
                ) { item ->
                    RestaurantCard(
                        restaurant = item.restaurant,
                        meta = item.formattedDistance,
                        onClick = { onOpenRestaurant(item.restaurant.id) },
                    )
                }
            }
        }
    }
}

/**
 * The when has no else, so it must stay exhaustive. A new NearbySort entry will not compile until
 * it gets a label here.
 */
private val NearbySort.label: String
    get() = when (this) {
        NearbySort.DISTANCE -> "Distance"
        NearbySort.TRUST -> "Trust"
        NearbySort.FRESHNESS -> "Freshness"
    }

/**
 * Callers pass Modifier.weight(1f), so the box fills only the column height left below the chips.
 * It then adds 24dp padding and centres its content.
 */
@Composable
private fun CenterFill(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}
