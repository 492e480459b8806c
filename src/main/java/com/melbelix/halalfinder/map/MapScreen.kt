/*
 * Shows restaurants from a MapViewModel as rating-pill markers on an osmdroid map hosted in
 * Compose, with a spot-count bar, a recenter button, a "Search this area" pill and a card for the
 * selected restaurant. The ViewModel owns the search center, pins, selection, loading and error
 * state. The composable reads that state and calls back with load, onPermissionDenied, select and
 * searchArea. One remembered MapView is wrapped by AndroidView, and its update block rebuilds
 * every marker on each state change. ratingPin draws each marker's bitmap.
 */
package com.melbelix.halalfinder.map

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.formattedDistance
import com.melbelix.halalfinder.ui.components.RestaurantCard
import com.melbelix.halalfinder.ui.theme.HalalFinderColors
import com.melbelix.halalfinder.ui.theme.manrope
import com.melbelix.halalfinder.ui.theme.trustTone
import org.osmdroid.config.Configuration
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

/** Panning further than this (meters) from the searched center offers "Search this area". */
private const val SEARCH_AREA_PAN_THRESHOLD_METERS = 800.0

/**
 * Map view.
 *
 * Uses OpenStreetMap tiles via [org.osmdroid].
 *   - On open, loads restaurants near the user if location permission
 *     is granted; otherwise requests it (unless results already exist
 *     or permission was denied).
 *   - Panning the map far enough from the search center shows a
 *     "Search this area" pill that re-queries around the map center.
 *   - Markers show a rating pill (★ 4.5 …); tap selects it and a
 *     [RestaurantCard] appears at the bottom, tap → detail screen.
 *   - A floating "X halal spots" bar sits at the top, with a circular
 *     recenter button at its right end.
 */
@Composable
fun MapScreen(
    repository: RestaurantRepository,
    locationProvider: LocationProvider,
    /** Opens the detail screen for a restaurant. */
    onOpenRestaurant: (String) -> Unit = {},
    /** Halal Standard the pins reflect. */
    standard: HalalStandard? = null,
    viewModel: MapViewModel = viewModel(
        factory = MapViewModelFactory(repository, locationProvider)
    ),
) {
    // The context is used for the permission check, the osmdroid cache paths, building the MapView
    // and the resources behind each pin bitmap.
    val context = LocalContext.current
    // Each new state recomposes this screen and runs the AndroidView update block again, so the
    // markers always follow the latest pins and selection; collection pauses while the lifecycle
    // is below STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The launcher is registered during composition and launched later from the effect; the user's
    // answer leads either to a load or to onPermissionDenied.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) viewModel.load() else viewModel.onPermissionDenied()
    }

    // Propagate the Halal Standard, then load (or ask for location permission).
    LaunchedEffect(standard) {
        // The standard is set before load so that the load in this same run uses it; a new
        // standard restarts this effect and repeats the permission check.
        viewModel.setStandard(standard)
        // Load if permitted; otherwise ask, unless results exist or permission was denied.
        val hasPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        // The permission is checked again on each run rather than remembered, because the user can
        // grant or revoke it outside the app between runs.
        if (hasPermission) {
            viewModel.load()
        } else if (uiState.results.isEmpty() && !uiState.permissionDenied) {
            // uiState is read as it stood when this effect run started, so results or a denial
            // that arrive later do not cancel a request already launched here.
            permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    // "Search this area" appears once panned past the threshold; the
    // remembered center suppresses redundant re-centering on recompositions.
    var showSearchArea by remember { mutableStateOf(false) }
    // appliedCenter is null until the first center arrives, so the first non-null center from the
    // ViewModel is always applied; after that, only a center that is not equal to it moves the
    // map.
    var appliedCenter by remember { mutableStateOf<Coordinate?>(null) }

    // osmdroid setup + MapView creation.
    val mapView = remember {
        // Configuration is a process-wide singleton; it is filled in before the MapView is built
        // so that tile requests use this user agent and these cache paths.
        Configuration.getInstance().apply {
            // osmdroid requires a unique‑per‑app user agent string.
            userAgentValue = context.packageName
            osmdroidBasePath = context.cacheDir
            // Downloaded tiles go to an "osm_tiles" folder inside the app's cache directory, which
            // the system may clear.
            osmdroidTileCache = context.cacheDir.resolve("osm_tiles")
        }
        // remember has no keys, so a single MapView and its listener live for as long as this
        // composable stays in composition. The listener captures the viewModel and the
        // showSearchArea state from the first composition.
        MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            // This turns on pinch gestures such as pinch-to-zoom.
            setMultiTouchControls(true)
            // Initial zoom.
            controller.setZoom(13.5)
            // Pan listener: re‑show the "Search this area" pill when the
            // map has moved far enough from the last searched center.
            addMapListener(object : MapListener {
                // The current map center is compared with the ViewModel's search center on each
                // scroll. For example, 900 m away shows the pill and 500 m away hides it, so
                // panning back near the center hides it again. Returning false leaves the event
                // unconsumed.
                override fun onScroll(event: ScrollEvent?): Boolean {
                    // If no search has set a center yet, there is nothing to measure against, and
                    // the pill keeps its current state.
                    val center = viewModel.center ?: return false
                    val current = mapCenter
                    val dist = GeoPoint(current.latitude, current.longitude).distanceToAsDouble(
                        GeoPoint(center.latitude, center.longitude)
                    )
                    showSearchArea = dist > SEARCH_AREA_PAN_THRESHOLD_METERS
                    return false
                }

                // Zoom events are ignored, because zooming alone does not trigger a new search
                // offer.
                override fun onZoom(event: ZoomEvent?): Boolean = false
            })
        }
    }

    // Pause/resume map rendering with the Composable's lifecycle.
    DisposableEffect(Unit) {
        // Map rendering resumes when the screen enters composition and pauses when it leaves; the
        // Unit key means this is not redone on recomposition.
        mapView.onResume()
        onDispose { mapView.onPause() }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // ── Map itself (osmdroid) ────────────────────────────────────
        AndroidView(
            factory = { mapView },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                // Move the map whenever the search center changes.
                val center = viewModel.center
                if (center != null && center != appliedCenter) {
                    // setCenter jumps without animation; only the recenter button animates.
                    view.controller.setCenter(GeoPoint(center.latitude, center.longitude))
                    // Recording the applied center stops later update passes (after a selection,
                    // for example) from snapping the map back while the user pans.
                    appliedCenter = center
                    // The map now sits on the new search center, so any pill offered for the old
                    // position is hidden.
                    showSearchArea = false
                }
                view.overlays.clear()
                for (pin in uiState.pins) {
                    // All overlays were just cleared, so each update rebuilds one marker per pin.
                    // A change of selection therefore redraws every pin with fresh bitmaps.
                    val restaurant = pin.restaurant
                    val marker = Marker(view).apply {
                        // lat and lng are forced non-null here, so every pin is expected to carry
                        // coordinates.
                        position = GeoPoint(restaurant.lat!!, restaurant.lng!!)
                        // Anchoring at the center puts the middle of the pill, not its corner, on
                        // the restaurant's coordinate.
                        setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER)
                        // The pill color comes from trustTone of the restaurant's trust score; the
                        // selected flag is compared with the current selectedId on each pass.
                        icon = BitmapDrawable(
                            context.resources,
                            ratingPin(
                                context = context,
                                rating = restaurant.rating,
                                color = trustTone(restaurant.trustProfile.trustScore).toArgb(),
                                selected = uiState.selectedId == restaurant.id
                            )
                        )
                        // The click selects the restaurant, which triggers a new state and a
                        // rebuild with this pin's thick ring; returning true marks the tap as
                        // handled.
                        setOnMarkerClickListener { _, _ ->
                            viewModel.select(restaurant.id)
                            true
                        }
                    }
                    // Markers are added in pin order, so a later pin draws over an earlier one
                    // where they overlap.
                    view.overlays.add(marker)
                }
                view.invalidate()
            },
        )

        // ── Floating top overlay: spot count & error ─────────────────
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp)
                .shadow(8.dp, RoundedCornerShape(16.dp))
                .clip(RoundedCornerShape(16.dp))
                .background(HalalFinderColors.surface)
                .padding(horizontal = 14.dp, vertical = 10.dp)
        ) {
            // weight(1f) gives the text column all the width left over after the fixed 40 dp
            // recenter button.
            Column(
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.weight(1f)
            ) {
                // The count is the number of pins drawn on the map, not the number of search
                // results.
                Text(
                    text = "${uiState.pins.size} halal spots",
                    color = HalalFinderColors.ink,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = manrope
                )
                // An error takes precedence: while one is shown, the widened-search note below
                // stays hidden.
                if (uiState.error != null) {
                    Text(
                        text = uiState.error!!,
                        color = HalalFinderColors.closed,
                        fontSize = 12.sp,
                        fontFamily = manrope
                    )
                }
                // The search had to widen to find results.
                if (uiState.error == null && uiState.expandedSearch) {
                    // This note appears only when the ViewModel reports an expanded search; the
                    // radius is shown divided by 1000, as km.
                    Text(
                        text = "Widened to ${uiState.searchRadiusMeters / 1000} km "
                            + "to find nearby spots.",
                        color = HalalFinderColors.gold,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = manrope
                    )
                }
            }
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .shadow(4.dp, CircleShape)
                    .clip(CircleShape)
                    .background(HalalFinderColors.surface)
                    .clickable {
                        // Recenter animates back to the last search center, not to the device
                        // location, and does nothing until a center exists. appliedCenter is left
                        // unchanged because the center itself has not changed.
                        viewModel.center?.let { center ->
                            mapView.controller.animateTo(
                                GeoPoint(center.latitude, center.longitude)
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.LocationOn,
                    contentDescription = "Recenter",
                    modifier = Modifier.size(20.dp),
                    tint = HalalFinderColors.green
                )
            }
        }

        // ── "Search this area" pill ─────────────────────────────────
        if (showSearchArea && !uiState.loading) {
            // The 76 dp top padding places the pill below the floating spot-count bar.
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 76.dp)
                    .shadow(6.dp, RoundedCornerShape(20.dp))
                    .clip(RoundedCornerShape(20.dp))
                    .background(HalalFinderColors.green)
                    .clickable {
                        // The map center is read live at tap time, so the search uses wherever the
                        // user has panned to.
                        val current = mapView.mapCenter
                        viewModel.searchArea(
                            Coordinate(
                                current.latitude, current.longitude
                            )
                        )
                        // The pill is hidden at once; when the new center arrives, the update
                        // block moves the map to it and also keeps the pill hidden.
                        showSearchArea = false
                    }
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color.White
                )
                Text(
                    text = "Search this area",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = manrope
                )
            }
        }

        // ── Centered loader while (re)searching ─────────────────────
        if (uiState.loading) {
            // While loading, the centered spinner is shown, and the pill condition above keeps the
            // search pill hidden.
            CircularProgressIndicator(
                color = HalalFinderColors.green,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // ── Selected restaurant card at the bottom ───────────────────
        uiState.selected?.let { selected ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(14.dp)
            ) {
                // The card shows the selected restaurant with its formatted distance as meta, and
                // a tap opens the detail screen by restaurant id.
                RestaurantCard(
                    restaurant = selected.restaurant,
                    meta = selected.formattedDistance,
                    onClick = { onOpenRestaurant(selected.restaurant.id) },
                )
            }
        }
    }
}

/**
 * Draws a custom marker icon as a rating pill — "★ 4.5" — white text on
 * the [trustTone] background. Falls back to "★ •" for restaurants with
 * no rating yet. The white border is thicker on the currently selected pin.
 */
private fun ratingPin(
    context: Context,
    rating: Double?,
    color: Int,
    selected: Boolean,
): Bitmap {
    // Sizes are given in dp-like units and multiplied by density. At density 2.0, for example, the
    // text is 26 px with 20 px horizontal and 12 px vertical padding.
    val density = context.resources.displayMetrics.density
    // A rating of 4.46 gives "★ 4.5" and a null rating gives "★ •"; format uses the default
    // locale, so some locales show a decimal comma.
    val label = "★ ${rating?.let { "%.1f".format(it) } ?: "•"}"

    val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = 0xFFFFFFFF.toInt()
        textSize = 13f * density
        typeface = Typeface.DEFAULT_BOLD
    }
    val paddingX = 10f * density
    val paddingY = 6f * density
    val metrics = textPaint.fontMetrics
    val textWidth = textPaint.measureText(label)
    // ascent is negative and descent positive, so this difference is the full line height of the
    // text.
    val textHeight = metrics.descent - metrics.ascent

    // The bitmap is sized to fit the label. A 60 px label at density 2.0 gives 60 + 2 × 20 = 100
    // px wide; toInt truncates any fraction.
    val pillWidth = (textWidth + paddingX * 2).toInt()
    val pillHeight = (textHeight + paddingY * 2).toInt()
    // ARGB_8888 keeps an alpha channel, so the areas outside the rounded ends stay transparent on
    // the map.
    val bitmap = Bitmap.createBitmap(pillWidth, pillHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // A radius of half the height turns both ends into full semicircles, giving the pill shape.
    val corner = pillHeight / 2f
    val pillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    canvas.drawRoundRect(RectF(0f, 0f, pillWidth.toFloat(), pillHeight.toFloat()), corner, corner, pillPaint)

    // Thick white ring for the selected pin.
    if (selected) {
        val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3f * density
            this.color = 0xFFFFFFFF.toInt()
        }
        // A stroke is centered on its path, so insetting by half its width keeps the whole ring
        // inside the bitmap instead of clipping its outer half.
        val inset = ringPaint.strokeWidth / 2f
        canvas.drawRoundRect(
            RectF(inset, inset, pillWidth - inset, pillHeight - inset),
            corner, corner, ringPaint
        )
    } else {
        // Thin white edge for unselected pins.
        val edgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 1.5f * density
            this.color = 0xFFFFFFFF.toInt()
        }
        val inset = edgePaint.strokeWidth / 2f
        canvas.drawRoundRect(
            RectF(inset, inset, pillWidth - inset, pillHeight - inset),
            corner, corner, edgePaint
        )
    }

    // The baseline is the top padding plus the ascent's magnitude, so the tallest glyphs start
    // exactly paddingY below the top.
    val baseline = paddingY - metrics.ascent
    // The text starts at paddingX, which matches the horizontal padding included in pillWidth.
    canvas.drawText(label, paddingX, baseline, textPaint)
    return bitmap
}
