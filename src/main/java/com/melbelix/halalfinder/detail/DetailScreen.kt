/*
 * Shows one place's detail page from a DetailViewModel. On entry it loads the place and its
 * reviews by id, then builds facts and hours, halal trust, amenities, quick actions, a re-check
 * card, reviews, a review form and share or report links. Every write goes through the signedIn
 * wrapper, so a signed-out user reaches onSignIn instead of the view model. Glossary info icons
 * set a local glossary entry, and a dialog shows while that entry is non-null. The private helpers
 * Line, Link, Pill and InputBox give every section one text and input style.
 */
package com.melbelix.halalfinder.detail

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Directions
import androidx.compose.material.icons.filled.FamilyRestroom
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalBar
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.OutdoorGrill
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.OpenStatus
import com.melbelix.halalfinder.data.OpeningHours
import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.Review
import com.melbelix.halalfinder.data.certifierEvidence
import com.melbelix.halalfinder.data.label
import com.melbelix.halalfinder.data.priceLabel
import com.melbelix.halalfinder.data.slaughterMethodLabel
import com.melbelix.halalfinder.data.statusVerification
import com.melbelix.halalfinder.onboarding.ToggleRow
import com.melbelix.halalfinder.ui.components.PhotoImage
import com.melbelix.halalfinder.ui.components.RatingLabel
import com.melbelix.halalfinder.ui.components.SectionCard
import com.melbelix.halalfinder.ui.components.TierBadge
import com.melbelix.halalfinder.ui.components.TrustPill
import com.melbelix.halalfinder.ui.glossary.Glossary
import com.melbelix.halalfinder.ui.glossary.GlossaryDialog
import com.melbelix.halalfinder.ui.glossary.GlossaryEntry
import com.melbelix.halalfinder.ui.glossary.GlossaryInfoIcon
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.confirmationRecency
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.relativeConfirmation
import com.melbelix.halalfinder.ui.theme.spectral
import com.melbelix.halalfinder.ui.theme.tierStyle
import java.time.Instant
import java.time.LocalDate

/**
 * File-private, so only code in this file can create or read these actions.
 */
private data class QuickAction(val label: String, val icon: ImageVector, val onClick: () -> Unit)

/**
 * A place's Trust Profile: its facts, the trust behind its halal status, amenities, quick actions,
 * community re-checks and reviews. Signed out, every action that writes asks for [onSignIn].
 */
@Composable
fun DetailScreen(
    restaurantId: String,
    onBack: () -> Unit,
    repository: RestaurantRepository,
    isAuthenticated: Boolean,
    onSignIn: () -> Unit,
    viewModel: DetailViewModel = viewModel(factory = DetailViewModelFactory(repository)),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    /**
     * The glossary entry on display is held here rather than in the view model, so it lasts only
     * as long as this composition; the dialog's callback clears it.
     */
    var glossary by remember { mutableStateOf<GlossaryEntry?>(null) }

    /**
     * Keyed on restaurantId, both loads run when the screen first composes and again if the id
     * changes, but not on recomposition. Details and reviews are requested separately and tracked
     * apart, by loading and by reviewsLoading.
     */
    LaunchedEffect(restaurantId) {
        viewModel.load(restaurantId)
        viewModel.loadReviews(restaurantId)
    }
    // Writes need an account; signed out they lead to sign-in instead.
    val signedIn = { action: () -> Unit -> if (isAuthenticated) action() else onSignIn() }

    Column(
        Modifier
            .fillMaxSize()
            .background(HalalFinderColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Clipping to a 50% rounded shape before clickable makes the 28 dp tap area and its ripple
        // circular.
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back",
            tint = HalalFinderColors.ink,
            modifier = Modifier.size(28.dp).clip(RoundedCornerShape(50)).clickable(onClick = onBack),
        )
        val restaurant = state.restaurant
        // The cases are checked in order: a spinner only while loading with nothing to show, then
        // an error or nothing if no place is loaded, otherwise the page. A reload with a place
        // already loaded keeps the page up instead of the spinner.
        when {
            state.loading && restaurant == null ->
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = HalalFinderColors.green)
            // With no place and no error, this branch draws nothing below the back arrow.
            restaurant == null -> state.error?.let { Line(it, HalalFinderColors.closed) }
            else -> {
                Facts(restaurant)
                Trust(restaurant) { glossary = it }
                Amenities(restaurant)
                // The label and icon follow state.saved, and only the toggle is wrapped in
                // signedIn; Call, Website and Directions in QuickActions work signed out.
                QuickActions(restaurant, state.saved) { signedIn { viewModel.toggleSaved(restaurant.id) } }
                // Once a place is loaded, errors show here in the middle of the page instead of
                // taking its place.
                state.error?.let { Line(it, HalalFinderColors.closed) }
                // A vouch note is trimmed and sent as null when blank, e.g. "  " becomes null and
                // " ok " becomes "ok".
                Recheck(state, onConfirm = { positive -> signedIn { viewModel.confirm(restaurant.id, positive) } }) { note ->
                    signedIn { viewModel.verify(restaurant.id, note.trim().ifEmpty { null }) }
                }
                // Reporting a review also needs an account, and only the review's id is passed on.
                Reviews(state.reviews, state.reviewsLoading) { review -> signedIn { viewModel.reportReview(review.id) } }
                // The body is trimmed like the vouch note, with blank becoming null; the rating is
                // at least 1 because ReviewForm calls this only with a positive rating.
                ReviewForm(state.submittingReview) { rating, body, confirmedHalal ->
                    signedIn { viewModel.submitReview(restaurant.id, rating, body.trim().ifEmpty { null }, confirmedHalal) }
                }
                ShareAndReport(restaurant) { signedIn { viewModel.reportPlace(restaurant.id) } }
                // A report message stays on screen until OK calls clearReportMessage.
                state.reportMessage?.let { message ->
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Line(message, HalalFinderColors.green, Modifier.weight(1f))
                        Link("OK") { viewModel.clearReportMessage() }
                    }
                }
            }
        }
    }

    /**
     * Composed after the column, and only while an entry is set; its callback sets glossary to
     * null, which removes the dialog.
     */
    glossary?.let { entry -> GlossaryDialog(entry) { glossary = null } }
}

/**
 * Draws the header (photo, name, kind line, rating, address), then the description, the open
 * status and, when structured hours exist, a weekly table.
 */
@Composable
private fun Facts(restaurant: Restaurant) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        PhotoImage(restaurant.photoUrl, size = 110.dp, corner = 18.dp)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                restaurant.name, color = HalalFinderColors.ink, fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold, fontFamily = spectral,
            )
            // Cuisines and the price label join with middle dots, and an empty cuisine list
            // becomes null so no leading separator appears. E.g. cuisines [Turkish, Grill] with
            // price label p give "Turkish · Grill · p"; with no cuisines and no price the line is
            // hidden.
            val kind = listOfNotNull(restaurant.cuisine.joinToString(" · ").ifEmpty { null }, restaurant.priceLabel)
            if (kind.isNotEmpty()) Line(kind.joinToString(" · "))
            restaurant.rating?.let { RatingLabel(it, restaurant.reviewCount) }
            // A null address or city drops out, e.g. a city alone gives just the city with no
            // comma, and neither hides the line.
            val place = listOfNotNull(restaurant.address, restaurant.city).joinToString(", ")
            if (place.isNotEmpty()) Line(place)
        }
    }
    restaurant.description?.let { Line(it, HalalFinderColors.ink) }

    // One Instant serves both the open status and today's highlight, so the two always agree.
    val now = Instant.now()
    val hours = restaurant.hours
    // When statusAt returns Unknown, the free-text hoursText is used instead, and if that is null
    // no status line appears.
    val openLine = when (val status = OpeningHours.statusAt(hours, now)) {
        is OpenStatus.Open -> "Open now · ${status.closesAt}"
        is OpenStatus.Closed -> "Closed · ${status.nextOpen}"
        OpenStatus.Unknown -> restaurant.hoursText
    }
    openLine?.let { Line(it, HalalFinderColors.green, weight = FontWeight.Bold) }
    // The weekly table needs structured periods; hoursText alone gives at most the status line
    // above.
    if (hours != null && hours.periods.isNotEmpty()) {
        // Today is worked out in the place's own timezone through localApiDay, not the device's,
        // so it can be compared with the periods' day numbers.
        val today = OpeningHours.localApiDay(hours.timezone, now)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Periods are sorted by day number, and several periods on one day each get their own
            // line, all marked today when the day matches.
            hours.periods.sortedBy { it.day }.forEach { period ->
                val isToday = period.day == today
                // DAY_NAMES is indexed directly by period.day, so days must be 0 to 6.
                Line(
                    "${DAY_NAMES[period.day]}  ${OpeningHours.rangeLabel(period)}${if (isToday) "  · today" else ""}",
                    if (isToday) HalalFinderColors.ink else HalalFinderColors.textSecondary,
                    weight = if (isToday) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

/**
 * Builds the halal trust card from trustProfile and certifier evidence. Each info icon passes a
 * glossary entry up to onGlossary instead of opening a dialog itself.
 */
@Composable
private fun Trust(restaurant: Restaurant, onGlossary: (GlossaryEntry) -> Unit) {
    val profile = restaurant.trustProfile
    // LocalDate.toString gives today's ISO yyyy-MM-dd date in the device's zone, which is what the
    // evidence helper receives.
    val evidence = certifierEvidence(restaurant.verifications, LocalDate.now().toString())
    SectionCard("Halal trust") {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The badge style takes both bestBadge and halalLevel, so a place with no badge still
            // gets one; the badge info icon shows only when a badge exists.
            TierBadge(tierStyle(profile.bestBadge, profile.halalLevel))
            profile.bestBadge?.let { badge -> GlossaryInfoIcon({ onGlossary(Glossary.forBadge(badge)) }) }
            // A weighted empty Box pushes the trust pill to the row's right edge.
            Box(Modifier.weight(1f))
            TrustPill(profile.trustScore, large = true)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // fill = false lets the text take only the width it needs, so the info icon sits right
            // after it instead of at the far end.
            Line(
                statusVerification(profile.halalLevel, profile.bestBadge, evidence?.certifierName),
                HalalFinderColors.ink, Modifier.weight(1f, fill = false), FontWeight.Bold,
            )
            GlossaryInfoIcon({ onGlossary(Glossary.forHalalLevel(profile.halalLevel)) })
        }
        evidence?.let {
            // A lapsed certificate comes first; otherwise a known expiry date is shown, and
            // evidence with neither adds no line.
            when {
                it.lapsed -> Line("Certificate lapsed on ${it.validUntil}", HalalFinderColors.closed)
                it.validUntil != null -> Line("Certificate valid until ${it.validUntil}")
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Line("Slaughter: ${slaughterMethodLabel(profile.slaughterMethod)}")
            GlossaryInfoIcon({ onGlossary(Glossary.zabihah) })
        }
        Line(if (profile.servesAlcohol) "Alcohol is served" else "No alcohol served")
        profile.crossContaminationNotes?.let { Line(it) }
        // The recency value supplies both the text and the color, so the line's color follows how
        // recent the confirmation is.
        val recency = confirmationRecency(profile)
        Line("${profile.freshnessState.label} · ${recency.text}", recency.color, weight = FontWeight.SemiBold)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Line(Glossary.halalVsCertified.term)
            GlossaryInfoIcon({ onGlossary(Glossary.halalVsCertified) })
        }
    }
}

/**
 * Lists only facilities known to be present: the nullable flags must be exactly true, so null and
 * false both hide an item. Shared fryer and alcohol are marked as caution and drawn in gold; the
 * rest get green icons with ink text.
 */
@Composable
private fun Amenities(restaurant: Restaurant) {
    val items = buildList {
        if (restaurant.prayerSpace == true) add(AmenityItem("Prayer space", Icons.Filled.Mosque, caution = false))
        if (restaurant.wudu == true) add(AmenityItem("Wudu facilities", Icons.Filled.WaterDrop, caution = false))
        if (restaurant.familyFriendly == true) add(AmenityItem("Family friendly", Icons.Filled.FamilyRestroom, caution = false))
        if (restaurant.sharedFryer == true) add(AmenityItem("Shared fryer", Icons.Filled.OutdoorGrill, caution = true))
        // Alcohol comes from trustProfile's non-null flag rather than from a nullable facility
        // field.
        if (restaurant.trustProfile.servesAlcohol) add(AmenityItem("Serves alcohol", Icons.Filled.LocalBar, caution = true))
    }
    // With nothing to list, the whole card is left out rather than shown empty.
    if (items.isEmpty()) return
    SectionCard("Amenities") {
        items.forEach { item ->
            val tint = if (item.caution) HalalFinderColors.gold else HalalFinderColors.green
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(item.icon, null, Modifier.size(18.dp), tint = tint)
                Line(item.label, if (item.caution) HalalFinderColors.gold else HalalFinderColors.ink, weight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Builds buttons only for data the place has: Call needs a phone, Website a URL and Directions
 * both coordinates, while Save is always last. Each button takes an equal share of the row.
 */
@Composable
private fun QuickActions(restaurant: Restaurant, saved: Boolean, onToggleSaved: () -> Unit) {
    val context = LocalContext.current
    val actions = buildList {
        restaurant.phone?.let { phone ->
            add(QuickAction("Call", Icons.Filled.Call) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
            })
        }
        restaurant.website?.let { url ->
            add(QuickAction("Website", Icons.Filled.Language) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            })
        }
        if (restaurant.lat != null && restaurant.lng != null) {
            add(QuickAction("Directions", Icons.Filled.Directions) {
                // A geo URI centred on the point with a labelled query, e.g. lat 1.5, lng 2.5 and
                // name "A B" give geo:1.5,2.5?q=1.5,2.5(A%20B).
                val geo = "geo:${restaurant.lat},${restaurant.lng}?q=${restaurant.lat},${restaurant.lng}(${Uri.encode(restaurant.name)})"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(geo)))
            })
        }
        // The label and icon follow saved, and the tap goes to onToggleSaved, which the caller
        // wraps in signedIn.
        add(QuickAction(if (saved) "Saved" else "Save", if (saved) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder, onToggleSaved))
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // weight(1f) on each button splits the row evenly, e.g. with four actions each gets a
        // quarter of the width left after three 8 dp gaps.
        actions.forEach { action ->
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(HalalFinderColors.surface)
                    .clickable(onClick = action.onClick)
                    .padding(vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Icon(action.icon, null, Modifier.size(20.dp), tint = HalalFinderColors.green)
                Text(action.label, color = HalalFinderColors.ink, fontSize = 12.sp, fontWeight = FontWeight.Bold, fontFamily = manrope)
            }
        }
    }
}

/**
 * The confirm buttons and the vouch button each turn into a small spinner while their own request
 * runs, as shown by confirming and verifying, so one can be in progress while the other stays
 * usable.
 */
@Composable
private fun Recheck(state: DetailUiState, onConfirm: (Boolean) -> Unit, onVouch: (String) -> Unit) {
    // The note is kept with remember, so it belongs to this card alone and is lost when the card
    // leaves composition.
    var note by remember { mutableStateOf("") }
    SectionCard("Still halal?") {
        Line("Been here lately? Tell others whether it's still the same.")
        if (state.confirming) {
            CircularProgressIndicator(Modifier.size(20.dp), color = HalalFinderColors.green, strokeWidth = 2.dp)
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Pill("Still halal", filled = true) { onConfirm(true) }
                Pill("Something changed", filled = false) { onConfirm(false) }
            }
        }
        state.confirmMessage?.let { Line(it, HalalFinderColors.green, weight = FontWeight.SemiBold) }
        Line("Vouch that this place is halal (optional note):")
        InputBox(note, "A short note", { note = it })
        if (state.verifying) {
            CircularProgressIndicator(Modifier.size(20.dp), color = HalalFinderColors.green, strokeWidth = 2.dp)
        } else {
            Pill("Vouch", filled = true) { onVouch(note) }
        }
        // The verified flag picks the wording, e.g. 2 vouches with a threshold of 3 reads "2 of 3
        // vouches to community-verify".
        state.vouchResult?.let { result ->
            Line(
                if (result.verified) "Community-verified · ${result.vouchCount} of ${result.threshold} vouches"
                else "${result.vouchCount} of ${result.threshold} vouches to community-verify",
                HalalFinderColors.green, weight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * The spinner shows only while loading with no reviews, so a reload keeps an existing list
 * visible; an empty list after loading says no reviews yet.
 */
@Composable
private fun Reviews(reviews: List<Review>, loading: Boolean, onReport: (Review) -> Unit) {
    SectionCard("Reviews") {
        if (loading && reviews.isEmpty()) {
            CircularProgressIndicator(Modifier.size(20.dp), color = HalalFinderColors.green, strokeWidth = 2.dp)
        } else if (reviews.isEmpty()) {
            Line("No reviews yet.")
        }
        reviews.forEach { review ->
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Line(review.displayName ?: "Member", HalalFinderColors.ink, weight = FontWeight.Bold)
                    // The star count is clamped to 0..5, so a rating of 7 shows five stars and a
                    // negative one shows none.
                    Line("★".repeat(review.rating.coerceIn(0, 5)), HalalFinderColors.star)
                    if (review.confirmedHalal) {
                        Icon(Icons.Filled.Verified, null, Modifier.size(14.dp), tint = HalalFinderColors.green)
                        Line("Confirmed halal", HalalFinderColors.green)
                    }
                }
                review.body?.let { Line(it, HalalFinderColors.ink) }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // relativeConfirmation can return null, and then only the Report link shows on
                    // this row.
                    relativeConfirmation(review.createdAt)?.let { Line(it, HalalFinderColors.muted) }
                    Link("Report") { onReport(review) }
                }
            }
        }
    }
}

/**
 * Rating, body and the confirmation flag are local state; tapping star n sets rating to n, which
 * fills stars 1 to n.
 */
@Composable
private fun ReviewForm(submitting: Boolean, onSubmit: (Int, String, Boolean) -> Unit) {
    var rating by remember { mutableIntStateOf(0) }
    var body by remember { mutableStateOf("") }
    var confirmedHalal by remember { mutableStateOf(false) }
    SectionCard("Write a review") {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            (1..5).forEach { n ->
                Icon(
                    Icons.Filled.Star, contentDescription = "$n stars",
                    tint = if (n <= rating) HalalFinderColors.star else HalalFinderColors.canvas,
                    modifier = Modifier.size(30.dp).clickable { rating = n },
                )
            }
        }
        InputBox(body, "What was it like?", { body = it })
        ToggleRow("I confirmed it's halal", confirmedHalal) { confirmedHalal = it }
        if (submitting) {
            CircularProgressIndicator(Modifier.size(20.dp), color = HalalFinderColors.green, strokeWidth = 2.dp)
        } else {
            // With no rating the pill is drawn unfilled and taps do nothing. A valid post passes
            // the values up and then resets the form at once, before the submission's outcome is
            // known.
            Pill("Post review", filled = rating > 0) {
                if (rating > 0) {
                    onSubmit(rating, body, confirmedHalal)
                    rating = 0
                    body = ""
                    confirmedHalal = false
                }
            }
        }
    }
}

/**
 * Share builds plain text from the place and opens the system chooser; report goes to onReport,
 * which the caller routes through signedIn.
 */
@Composable
private fun ShareAndReport(restaurant: Restaurant, onReport: () -> Unit) {
    val context = LocalContext.current
    Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
        Box(
            Modifier.clickable {
                // A null address or city drops out, e.g. a name with only a city gives "Name,
                // City".
                val text = listOfNotNull(restaurant.name, restaurant.address, restaurant.city).joinToString(", ")
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                context.startActivity(Intent.createChooser(send, null))
            },
        ) { shareLambda() }
        Box(Modifier.clickable(onClick = onReport)) { reportLambda() }
    }
}

/**
 * Shared text style for most of the page; modifier is the third parameter so rows can pass a
 * weight modifier.
 */
@Composable
private fun Line(
    text: String,
    color: Color = HalalFinderColors.textSecondary,
    modifier: Modifier = Modifier,
    weight: FontWeight = FontWeight.Medium,
) {
    Text(text, modifier, color = color, fontSize = 13.5.sp, fontWeight = weight, fontFamily = manrope)
}

@Composable
private fun Link(text: String, onClick: () -> Unit) {
    Text(
        text, Modifier.clickable(onClick = onClick),
        color = HalalFinderColors.green, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
    )
}

/**
 * filled swaps the colors: surface-colored text on green when filled, green text on a soft
 * background when not.
 */
@Composable
private fun Pill(label: String, filled: Boolean, onClick: () -> Unit) {
    Text(
        label,
        Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (filled) HalalFinderColors.green else HalalFinderColors.ownedSoft)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (filled) HalalFinderColors.surface else HalalFinderColors.green,
        fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = manrope,
    )
}

/**
 * The placeholder is drawn in the same Box beneath the text field, and only while the value is
 * empty, because BasicTextField has no placeholder of its own.
 */
@Composable
private fun InputBox(value: String, placeholder: String, onValueChange: (String) -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(HalalFinderColors.background)
            .padding(12.dp),
    ) {
        if (value.isEmpty()) Line(placeholder, HalalFinderColors.muted)
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            textStyle = TextStyle(color = HalalFinderColors.ink, fontSize = 14.sp, fontFamily = manrope),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Sunday-based, as [com.melbelix.halalfinder.data.OpeningPeriod.day]. */
private val DAY_NAMES = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
