package com.melbelix.halalfinder.addplace

import com.melbelix.halalfinder.data.Coordinate
import com.melbelix.halalfinder.data.GeocodeResult
import com.melbelix.halalfinder.data.HalalLevel

/**
 * Immutable UI state for the Add Place form.
 *
 * @param currentLocation the device-location fix, or `null` while none has
 *   been obtained.
 * @param locationDenied set when the location could not be obtained because
 *   the permission was denied.
 */
data class AddPlaceUiState(
  val name: String = "",
  val cuisine: String = "",
  /** Optional city; never required for a submission. */
  val city: String = "",
  val halalLevel: HalalLevel = HalalLevel.SELF_REPORTED,
  val servesAlcohol: Boolean = false,
  val prayerSpace: Boolean = false,
  val wudu: Boolean = false,
  val familyFriendly: Boolean = false,
  val sharedFryer: Boolean = false,

  /** How the place's location is provided. Defaults to current location. */
  val locationSource: LocationSource = LocationSource.CURRENT,
  /** Device location fix; `null` until one has been obtained. */
  val currentLocation: Coordinate? = null,
  val locationDenied: Boolean = false,

  /** The free-text address the user is typing in address mode. */
  val addressQuery: String = "",
  /** A geocode lookup is in progress. */
  val geocoding: Boolean = false,
  /** Candidates returned for the current [addressQuery]. */
  val geocodeResults: List<GeocodeResult> = emptyList(),
  /** The candidate the user tapped; its coordinates are the submitted location. */
  val chosenResult: GeocodeResult? = null,
  /** Message from the last address lookup, if it failed. */
  val geocodeError: String? = null,

  val submitting: Boolean = false,
  val error: String? = null,
  val submitted: Boolean = false,
) {
  /** The coordinates the submission would use, from whichever source is active. */
  val submissionLocation: Coordinate?
    get() = when (locationSource) {
      // Only the active source counts. A chosen address is ignored in CURRENT mode, and a device
      // fix is ignored in ADDRESS mode, but neither is discarded when switching.
      LocationSource.CURRENT -> currentLocation
      // Typing an address alone never yields a location. Only a tapped result does, so canSubmit
      // stays false until one is picked.
      LocationSource.ADDRESS -> chosenResult?.let { Coordinate(it.lat, it.lng) }
    }

  /**
   * A submission needs a name (the only required text field) and a resolved
   * location. Halal level and the facility details always have defaults.
   */
  val canSubmit: Boolean
    get() = name.isNotBlank() && submissionLocation != null && !submitting
}
