/*
 * Mirrors an AddPlaceViewModel's uiState field by field and sends every edit, chip tap and toggle
 * back to the matching view-model handler. The screen does no checks of its own: lookup, geocoding
 * and saving are reached only through handler calls. For the current-location source it can ask
 * for fine location, and a grant makes it call retryLocation. When state.submitted turns true,
 * onSubmitted runs. The private SectionLabel, Note and LinkText helpers below give headings,
 * status lines and links one shared style.
 */
package com.melbelix.halalfinder.addplace

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationCity
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.auth.AuthField
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.onboarding.ToggleRow
import com.melbelix.halalfinder.data.label
import com.melbelix.halalfinder.ui.components.HalalFinderChip
import com.melbelix.halalfinder.ui.components.PrimaryButton
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/**
 * Add a place: its name, cuisine, city, halal level and facilities, located either at the device's
 * current location or at an address picked from geocode results. [onSubmitted] runs once the
 * place has been saved.
 */
@Composable
fun AddPlaceScreen(
    repository: RestaurantRepository,
    locationProvider: LocationProvider,
    onCancel: () -> Unit,
    onSubmitted: () -> Unit,
    viewModel: AddPlaceViewModel = viewModel(factory = AddPlaceViewModelFactory(repository, locationProvider)),
) {
    // Lifecycle-aware collection stops reading the flow while the screen is below the started
    // state, so no updates are drawn while it is hidden.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The launcher is registered on every composition but launched only from the Allow location
    // link below. A refusal calls nothing, so the state stays as it was and the link stays on
    // screen.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) viewModel.retryLocation()
    }

    // Keyed on submitted, the effect reruns only when the flag changes, so onSubmitted fires once
    // per change to true and not on every recomposition.
    LaunchedEffect(state.submitted) {
        if (state.submitted) onSubmitted()
    }

    // The whole form scrolls as one column, so geocode results and the submit button stay
    // reachable on short screens.
    Column(
        Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "ADD A PLACE",
            color = HalalFinderColors.green, fontSize = 11.sp,
            fontWeight = FontWeight.Bold, fontFamily = manrope, letterSpacing = 1.3.sp,
        )
        Text(
            "Know a halal spot?",
            color = HalalFinderColors.ink, fontSize = 26.sp,
            fontWeight = FontWeight.SemiBold, fontFamily = spectral,
        )

        // Each field shows the view model's copy of its text and hands every edit straight back,
        // so what is on screen is always what uiState holds.
        AuthField(Icons.Filled.Storefront, "Name", state.name, viewModel::onNameChange)
        AuthField(Icons.Filled.Restaurant, "Cuisine (comma-separated)", state.cuisine, viewModel::onCuisineChange)
        AuthField(Icons.Filled.LocationCity, "City (optional)", state.city, viewModel::onCityChange)

        SectionLabel("Halal status")
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per HalalLevel entry in declaration order; since each chip compares against
            // the single state.halalLevel value, at most one chip is shown as selected.
            HalalLevel.entries.forEach { level ->
                HalalFinderChip(
                    label = level.label,
                    selected = state.halalLevel == level,
                    onClick = { viewModel.onHalalLevelChange(level) },
                )
            }
        }

        SectionLabel("Facilities")
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(20.dp))
                .background(HalalFinderColors.surface)
                .padding(horizontal = 18.dp, vertical = 8.dp),
        ) {
            // Each toggle shows one state flag and reports the new value to its own handler; the
            // screen keeps no local copy.
            ToggleRow("Serves alcohol", state.servesAlcohol, viewModel::onServesAlcoholChange)
            ToggleRow("Prayer space", state.prayerSpace, viewModel::onPrayerSpaceChange)
            ToggleRow("Wudu facilities", state.wudu, viewModel::onWuduChange)
            ToggleRow("Family friendly", state.familyFriendly, viewModel::onFamilyFriendlyChange)
            ToggleRow("Shared fryer", state.sharedFryer, viewModel::onSharedFryerChange)
        }

        SectionLabel("Location")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two chips act as a radio pair: each is selected only when locationSource equals
            // its value, and switching is left to onUseCurrentLocation and onUseAddress.
            HalalFinderChip(
                label = "Current location",
                selected = state.locationSource == LocationSource.CURRENT,
                onClick = viewModel::onUseCurrentLocation,
            )
            HalalFinderChip(
                label = "Enter an address",
                selected = state.locationSource == LocationSource.ADDRESS,
                onClick = viewModel::onUseAddress,
            )
        }
        // Only the chosen source's controls are composed, so the address field and its results are
        // absent while the current location is in use.
        when (state.locationSource) {
            LocationSource.CURRENT -> {
                val fix = state.currentLocation
                // Order matters: a known fix wins over the denial flag, and anything else is shown
                // as still searching. String.format uses the default locale and four decimals,
                // e.g. 51.50736, -0.12776 is shown as (51.5074, -0.1278) where the decimal point
                // is a dot.
                when {
                    fix != null -> Note("Using your location (%.4f, %.4f)".format(fix.latitude, fix.longitude))
                    state.locationDenied -> {
                        Note("Location is off or not allowed.", HalalFinderColors.closed)
                        LinkText("Allow location") {
                            // Asks for fine location only; on a grant the launcher callback above
                            // calls retryLocation.
                            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                        }
                    }
                    else -> Note("Finding your location…")
                }
            }
            LocationSource.ADDRESS -> {
                AuthField(Icons.Filled.Search, "Street and city", state.addressQuery, viewModel::onAddressQueryChange)
                // Searching, the geocode error and the results are separate state fields, so more
                // than one of these lines can show at once.
                if (state.geocoding) Note("Searching…")
                state.geocodeError?.let { Note(it, HalalFinderColors.closed) }
                // Note returns Unit, so the elvis branch runs only when chosenResult is null. Once
                // a result is chosen only the choice is shown; otherwise every geocode result
                // becomes a tappable row passed to onAddressChosen, and an empty list draws
                // nothing.
                state.chosenResult?.let { Note("Chosen: ${it.displayName}", HalalFinderColors.green) }
                    ?: state.geocodeResults.forEach { result ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(14.dp))
                                .background(HalalFinderColors.surface)
                                .clickable { viewModel.onAddressChosen(result) }
                                .padding(12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                Icons.Filled.Place, null,
                                Modifier.size(16.dp), tint = HalalFinderColors.green,
                            )
                            Text(
                                result.displayName, color = HalalFinderColors.ink,
                                fontSize = 14.sp, fontWeight = FontWeight.Medium, fontFamily = manrope,
                            )
                        }
                    }
            }
        }

        // The general error, separate from geocodeError, shows just above the button.
        state.error?.let { Note(it, HalalFinderColors.closed) }

        // Whether the button is enabled and whether it shows progress come from canSubmit and
        // submitting; submit is called with no extra check here.
        PrimaryButton("Add place", enabled = state.canSubmit, working = state.submitting, onClick = viewModel::submit)
        // Cancel calls onCancel directly, without going through the view model.
        LinkText("Cancel", Modifier.align(Alignment.CenterHorizontally), onCancel)
    }
}

/**
 * Headings are uppercased at draw time, so callers pass ordinary case, e.g. "Halal status" is
 * shown as HALAL STATUS.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(
        text.uppercase(), color = HalalFinderColors.textSecondary,
        fontSize = 11.sp, fontWeight = FontWeight.Bold, fontFamily = manrope, letterSpacing = 1.1.sp,
        modifier = Modifier.padding(top = 6.dp),
    )
}

/**
 * Defaults to the secondary text color; error lines pass closed and confirmations pass green.
 */
@Composable
private fun Note(text: String, color: Color = HalalFinderColors.textSecondary) {
    Text(text, color = color, fontSize = 13.sp, fontWeight = FontWeight.Medium, fontFamily = manrope)
}

/**
 * The caller's modifier comes first and padding after clickable, so the tap target includes the
 * vertical padding around the text.
 */
@Composable
private fun LinkText(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Text(
        text,
        modifier = modifier.clickable(onClick = onClick).padding(vertical = 6.dp),
        color = HalalFinderColors.green, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
    )
}
