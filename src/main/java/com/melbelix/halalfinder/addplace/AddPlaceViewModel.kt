package com.melbelix.halalfinder.addplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.GeocodeResult
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.LocationException
import com.melbelix.halalfinder.data.NewPlaceRequest
import com.melbelix.halalfinder.data.RestaurantRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AddPlaceViewModel(
  private val repository: RestaurantRepository,
  private val locationProvider: LocationProvider,
) : ViewModel() {
  private val _uiState = MutableStateFlow(AddPlaceUiState())
  val uiState: StateFlow<AddPlaceUiState> = _uiState.asStateFlow()

  /**
   * The single in-flight address-geocode job, cancelled when a newer query
   * starts so an older lookup cannot overwrite newer results.
   */
  private var geocodeJob: Job? = null

  init {
    // Resolve a location fix in the background as soon as the screen opens.
    fetchCurrentLocation()
  }

  fun onNameChange(value: String) = _uiState.update { it.copy(name = value) }

  fun onCuisineChange(value: String) = _uiState.update { it.copy(cuisine = value) }

  fun onCityChange(value: String) = _uiState.update { it.copy(city = value) }

  fun onHalalLevelChange(level: HalalLevel) = _uiState.update { it.copy(halalLevel = level) }

  fun onServesAlcoholChange(value: Boolean) = _uiState.update { it.copy(servesAlcohol = value) }

  fun onPrayerSpaceChange(value: Boolean) = _uiState.update { it.copy(prayerSpace = value) }

  fun onWuduChange(value: Boolean) = _uiState.update { it.copy(wudu = value) }

  fun onFamilyFriendlyChange(value: Boolean) = _uiState.update { it.copy(familyFriendly = value) }

  fun onSharedFryerChange(value: Boolean) = _uiState.update { it.copy(sharedFryer = value) }

  /**
   * Switch to entering an address. Clears any previous pick so the submitted
   * location can only be one the user actually chose from results.
   */
  fun onUseAddress() = _uiState.update {
    it.copy(
      locationSource = LocationSource.ADDRESS,
      chosenResult = null,
      geocodeResults = emptyList(),
      geocodeError = null,
    )
  }

  /** Switch back to the device's current location; a lookup in flight is dropped, so it stops spinning. */
  fun onUseCurrentLocation() =
    _uiState.update { it.copy(locationSource = LocationSource.CURRENT, geocoding = false) }

  /**
   * Update the address query and geocode it. Short queries clear the results
   * instead of hitting the network. The previous lookup is cancelled before
   * the new one starts so a slower lookup cannot overwrite newer results.
   */
  fun onAddressQueryChange(value: String) {
    // Also cancelled for short queries, so a pending lookup cannot refill results after they are
    // cleared.
    geocodeJob?.cancel()
    _uiState.update {
      // Any edit drops the earlier pick, so submission is blocked until a result for the new text
      // is tapped.
      it.copy(addressQuery = value, chosenResult = null, geocodeError = null)
    }
    // For example, "  ab " trims to 2 characters and clears results without a lookup, while "abc"
    // starts one.
    if (value.trim().length < MIN_GEOCODE_QUERY_LENGTH) {
      _uiState.update { it.copy(geocodeResults = emptyList(), geocoding = false) }
      return
    }
    _uiState.update { it.copy(geocoding = true) }
    geocodeJob = viewModelScope.launch {
      // The untrimmed text is sent, but the check below compares trimmed text, so "cafe" and "cafe
      // " count as the same query. A failed lookup keeps its message for geocodeError.
      val lookup = runCatching { repository.geocode(value) }
      _uiState.update { state ->
        // A result is only relevant if it still matches the query on screen,
        // and we are still in address mode — the user may have switched
        // sources while the lookup was in flight.
        val stillCurrent = state.addressQuery.trim() == value.trim() &&
          state.locationSource == LocationSource.ADDRESS
        // Stale results are dropped and the state is returned unchanged.
        if (!stillCurrent) {
          state
        } else {
          lookup.fold(
            onSuccess = { results ->
              state.copy(
                geocoding = false,
                geocodeResults = results,
                geocodeError = if (results.isEmpty()) "No place found for that address." else null,
              )
            },
            // The exception's own message is shown when it has one; the fallback text covers a
            // null message.
            onFailure = { e ->
              state.copy(
                geocoding = false,
                geocodeResults = emptyList(),
                geocodeError = e.message ?: "Couldn't look up that address. Try again.",
              )
            },
          )
        }
      }
    }
  }

  /**
   * The user tapped a geocode result — its coordinates become the location, and its city is taken
   * over when it has one.
   */
  fun onAddressChosen(result: GeocodeResult) =
    _uiState.update { it.copy(chosenResult = result, city = result.city ?: it.city) }

  private fun fetchCurrentLocation() {
    viewModelScope.launch {
      // A LocationException (services off, permission missing) counts as no fix, so the form stays
      // usable and offers the address instead.
      val location = try {
        locationProvider.currentLocation()
      } catch (e: LocationException) {
        null
      }
      _uiState.update {
        when {
          location != null -> it.copy(currentLocation = location, locationDenied = false)
          // A later failed fetch keeps an earlier fix and does not mark the location as denied.
          it.currentLocation != null -> it // already have one; keep it
          else -> it.copy(locationDenied = true)
        }
      }
    }
  }

  /** Re-attempt location acquisition after the user grants permission. */
  fun retryLocation() {
    // Cleared first so the screen leaves the denied state while the retry runs. It is set again
    // only if the fetch fails with no fix.
    _uiState.update { it.copy(locationDenied = false) }
    fetchCurrentLocation()
  }

  /** Submits the place. A no-op unless [AddPlaceUiState.canSubmit] is true. */
  fun submit() {
    // The request is built from this snapshot, so edits made after tapping submit are not sent.
    val state = _uiState.value
    if (!state.canSubmit) return
    val location = state.submissionLocation ?: return

    // Setting submitting makes canSubmit false, so further submit calls return early until this
    // one finishes.
    _uiState.update { it.copy(submitting = true, error = null) }
    viewModelScope.launch {
      runCatching {
        // The optional city is sent trimmed; an empty one is left out.
        repository.submitPlace(
          NewPlaceRequest(
            name = state.name.trim(),
            lat = location.latitude,
            lng = location.longitude,
            cuisine = state.cuisine.split(",").map(String::trim).filter(String::isNotEmpty).ifEmpty { null },
            city = state.city.trim().ifEmpty { null },
            halalLevel = state.halalLevel,
            servesAlcohol = state.servesAlcohol,
            // Unset amenities are sent as unknown rather than as false.
            prayerSpace = if (state.prayerSpace) true else null,
            wudu = if (state.wudu) true else null,
            familyFriendly = if (state.familyFriendly) true else null,
            sharedFryer = if (state.sharedFryer) true else null,
          ),
        )
      }.onSuccess {
        _uiState.update { it.copy(submitting = false, submitted = true) }
      }.onFailure { throwable ->
        _uiState.update {
          // Falls back to a generic message when the exception carries none.
          it.copy(submitting = false, error = throwable.message ?: "Unable to save the place.")
        }
      }
    }
  }
}

/** Minimum address-query length before a geocode lookup is worth the round trip. */
private const val MIN_GEOCODE_QUERY_LENGTH = 3
