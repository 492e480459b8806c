/*
 * Shows the first-run onboarding as two pages and picks between them from the `step` in
 * `OnboardingViewModel`'s `uiState`. The intro page's continue button calls `goToStandard`. On the
 * standard page, every level and toggle change is handed straight to a view-model setter, and the
 * controls display only what `uiState` reports. Both pages end through `onFinish`: saving passes
 * `uiState.standard`, and either "use defaults" button passes `null`. Whether the level dropdown
 * is open and which glossary dialog is showing are held locally with `remember`, not in the view
 * model.
 */
package com.melbelix.halalfinder.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.shortLabel
import com.melbelix.halalfinder.ui.glossary.Glossary
import com.melbelix.halalfinder.ui.glossary.GlossaryDialog
import com.melbelix.halalfinder.ui.glossary.GlossaryEntry
import com.melbelix.halalfinder.ui.glossary.GlossaryInfoIcon
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.spectral

/**
 * Guided first-run setup: reassurance intro, then the halal standard choice. [onFinish] receives
 * the chosen standard, or `null` when the user takes the defaults.
 */
@Composable
fun OnboardingScreen(
    onFinish: (HalalStandard?) -> Unit,
    viewModel: OnboardingViewModel = viewModel(),
) {
    // `collectAsStateWithLifecycle` pauses collection while the lifecycle is below STARTED. Each
    // new state emitted while collecting recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    Box(
        modifier =
            Modifier.fillMaxSize()
                .background(HalalFinderColors.background)
    ) {
        // The page is chosen from the latest collected state, so moving to another step is done by
        // changing `step` in the view model, not by navigation here.
        when (uiState.step) {
            // Skipping from the intro and skipping from the standard page both call
            // `onFinish(null)`, so the caller cannot tell them apart.
            OnboardingStep.INTRO ->
                IntroStep(
                    onContinue = viewModel::goToStandard,
                    onUseDefaults = { onFinish(null) },
                )
            // `onSave` reads `uiState` inside its lambda. The delegated getter runs at click time,
            // so it passes the standard from the state current when the button is tapped, not from
            // when the lambda was built.
            OnboardingStep.STANDARD ->
                StandardStep(
                    state = uiState,
                    onSelectLevel = viewModel::setMinHalalLevel,
                    onZabihahOnly = viewModel::setZabihahOnly,
                    onRequireCertifier = viewModel::setRequireCertifier,
                    onTolerateAlcohol = viewModel::setTolerateAlcohol,
                    onSave = { onFinish(uiState.standard) },
                    onUseDefaults = { onFinish(null) },
                )
        }
    }
}

@Composable
private fun IntroStep(
    onContinue: () -> Unit,
    onUseDefaults: () -> Unit,
) {
    // `verticalScroll` comes before `padding`, so the 28dp padding scrolls along with the content
    // rather than staying fixed around the viewport.
    Column(
        modifier =
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
    ) {
        Spacer(Modifier.height(48.dp))
        Text(
            "ASSALAMU ALAIKUM",
            color = HalalFinderColors.green,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = manrope,
            letterSpacing = 1.4.sp,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Eat with confidence, wherever you are.",
            color = HalalFinderColors.ink,
            fontSize = 30.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = spectral,
            lineHeight = 38.sp,
        )
        Spacer(Modifier.height(16.dp))
        Text(
            "Everyone draws the line a little differently. Tell us your halal standard and " +
                "we'll only show you places that meet it — no guessing, no surprises.",
            color = HalalFinderColors.textSecondary,
            fontSize = 15.5.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope,
            lineHeight = 23.sp,
        )

        Spacer(Modifier.height(28.dp))
        // Each `Reassurance` is an icon plus title and body; the 14dp spacers between them set the
        // gap between rows.
        Reassurance(Icons.Filled.VerifiedUser, "Verified, not guessed",
            "See a certifier, the community, or the owner behind each listing.")
        Spacer(Modifier.height(14.dp))
        Reassurance(Icons.Filled.Schedule, "Always fresh",
            "Every place shows when its halal status was last confirmed.")
        Spacer(Modifier.height(14.dp))
        Reassurance(Icons.Filled.Tune, "Your standard, your call",
            "Strict or easygoing — we filter to what you'll actually eat.")
        Spacer(Modifier.height(14.dp))
        Reassurance(Icons.Filled.Groups, "One ummah, one standard",
            "Every vouch and re-check here comes from Muslims looking out for each other. " +
                "What you confirm today helps someone else eat with confidence tomorrow.")

        Spacer(Modifier.height(32.dp))
        // This button finishes nothing; it only asks the view model to switch to the standard
        // page.
        PrimaryButton("Set your halal standard", onContinue)
        Spacer(Modifier.height(10.dp))
        TextButton("Use defaults for now", onUseDefaults)
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun Reassurance(
    icon: ImageVector,
    title: String,
    body: String,
) {
    // Top alignment keeps the icon level with the title when the body wraps onto several lines.
    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(13.dp)) {
        // The 38dp circle is filled with the brand green at 12% alpha. It sits behind an 18dp icon
        // tinted with the full-strength green.
        Box(
            modifier =
                Modifier.size(38.dp)
                    .clip(CircleShape)
                    .background(HalalFinderColors.green.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // A `null` content description marks the icon as decorative; screen readers get the
            // meaning from the title and body texts.
            Icon(icon, null, modifier = Modifier.size(18.dp), tint = HalalFinderColors.green)
        }
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                color = HalalFinderColors.ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = manrope,
            )
            Text(
                body,
                color = HalalFinderColors.textSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = manrope,
                lineHeight = 18.sp,
            )
        }
    }
}

@Composable
private fun StandardStep(
    state: OnboardingUiState,
    onSelectLevel: (HalalLevel) -> Unit,
    onZabihahOnly: (Boolean) -> Unit,
    onRequireCertifier: (Boolean) -> Unit,
    onTolerateAlcohol: (Boolean) -> Unit,
    onSave: () -> Unit,
    onUseDefaults: () -> Unit,
) {
    // Glossary dialog opened by the info icon next to the level selector.
    var glossary by remember { mutableStateOf<GlossaryEntry?>(null) }

    // Same scroll-then-pad order as the intro page, so the save buttons stay reachable on short
    // screens.
    Column(
        modifier =
            Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(28.dp),
    ) {
        Spacer(Modifier.height(20.dp))
        Text(
            "Set your halal standard",
            color = HalalFinderColors.ink,
            fontSize = 27.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = spectral,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "We'll filter and rank places to match this. You can change it any time in Profile.",
            color = HalalFinderColors.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope,
            lineHeight = 21.sp,
        )

        Spacer(Modifier.height(24.dp))
        // The card's three switches are controlled by state. For example, with `tolerateAlcohol =
        // true` the alcohol switch shows off, and turning it on calls `onTolerateAlcohol(false)`.
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(20.dp))
                    .background(HalalFinderColors.surface)
                    .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Tap the icon for an explanation before picking.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Minimum halal status",
                    color = HalalFinderColors.ink,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = manrope,
                )
                Spacer(Modifier.size(6.dp))
                // The tap stores `Glossary.halalLevels` in `glossary`; that non-null value makes
                // the dialog at the end of this function appear.
                GlossaryInfoIcon({ glossary = Glossary.halalLevels })
                // The weighted spacer takes the leftover width, pushing the level selector to the
                // card's right edge.
                Spacer(Modifier.weight(1f))
                LevelSelector(state.minHalalLevel, onSelectLevel)
            }
            // The switch shows `state.zabihahOnly`, so it flips only once the view model puts the
            // new value into `uiState`.
            ToggleRow("Zabihah slaughter only", state.zabihahOnly, onZabihahOnly)
            // The switch shows the inverse of tolerateAlcohol.
            ToggleRow("No alcohol served", !state.tolerateAlcohol) { onTolerateAlcohol(!it) }
            ToggleRow("Require a certifier", state.requireCertifier, onRequireCertifier)
        }

        Spacer(Modifier.height(28.dp))
        Text(
            "Your standard is yours. The trust is all of ours.",
            modifier = Modifier.fillMaxWidth(),
            color = HalalFinderColors.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = manrope,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(14.dp))
        PrimaryButton("Save & continue", onSave)
        Spacer(Modifier.height(10.dp))
        TextButton("Use defaults", onUseDefaults)
        Spacer(Modifier.height(20.dp))
    }

    // The dialog is emitted outside the scrolling column. Its dismiss callback resets `glossary`
    // to `null`, which removes it on the next recomposition.
    glossary?.let { entry -> GlossaryDialog(entry) { glossary = null } }
}

@Composable
private fun LevelSelector(
    selected: HalalLevel,
    onSelect: (HalalLevel) -> Unit,
) {
    // Open/closed state is local to this selector and resets if the selector leaves the
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // The `Box` wraps both the chip and the menu so that `DropdownMenu` is anchored to the chip's
    // position.
    Box {
        Row(
            modifier =
                Modifier.clip(RoundedCornerShape(10.dp))
                    .background(HalalFinderColors.ownedSoft)
                    .clickable { expanded = true }
                    .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(selected.shortLabel, color = HalalFinderColors.green, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = manrope)
            Icon(Icons.Filled.ArrowDropDown, null, modifier = Modifier.size(18.dp), tint = HalalFinderColors.green)
        }
        // Tapping outside the menu calls `onDismissRequest`, which closes it without changing the
        // level.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // One item per `HalalLevel` value, in declaration order. A click always closes the
            // menu but calls `onSelect` only for a level other than `selected`, so picking the
            // current level does nothing.
            HalalLevel.entries.forEach { level ->
                DropdownMenuItem(
                    text = {
                        Text(
                            level.shortLabel,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            fontFamily = manrope,
                        )
                    },
                    onClick = {
                        expanded = false
                        if (level != selected) onSelect(level)
                    },
                )
            }
        }
    }
}

/**
 * `internal` rather than `private`, so other screens in this module can reuse the same
 * label-and-switch row.
 */
@Composable
internal fun ToggleRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // `weight(1f)` lets the label fill the remaining width; long labels wrap while the switch
        // keeps its size at the right edge.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = HalalFinderColors.ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = manrope,
        )
        // Only the checked thumb, both track colors and the unchecked border are overridden; every
        // other switch color comes from the `SwitchDefaults` theme values.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors =
                SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = HalalFinderColors.green,
                    uncheckedTrackColor = HalalFinderColors.canvas,
                    uncheckedBorderColor = HalalFinderColors.hairline,
                ),
        )
    }
}

@Composable
private fun PrimaryButton(
    label: String,
    onClick: () -> Unit,
) {
    // `clip` comes before `background` and `clickable`, so both the green fill and the press
    // ripple follow the 16dp rounded corners.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(HalalFinderColors.green)
                .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The check icon is decorative (`null` description); the label text is what
            // accessibility services read.
            Icon(Icons.Filled.Check, null, modifier = Modifier.size(18.dp), tint = Color.White)
            Text(label, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = manrope)
        }
    }
}

@Composable
private fun TextButton(
    label: String,
    onClick: () -> Unit,
) {
    // This private `TextButton` is the one called in this file, since material3's `TextButton` is
    // not imported. It has no background; `clip` only rounds the ripple.
    Box(
        modifier =
            Modifier.fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(16.dp))
                .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = HalalFinderColors.textSecondary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = manrope)
    }
}
