package com.melbelix.halalfinder.addplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melbelix.halalfinder.data.GeocodeResult
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.NewPlaceRequest
import com.melbelix.halalfinder.data.RestaurantRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Add Place screen. The device's current location serves as the default
 * submission spot; the user can override it with an address (geocoded) and fill in or adjust the
 * place's details before submitting.
 */
class AddPlaceViewModel(
    private val repository: RestaurantRepository,
    private val locationProvider: LocationProvider,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AddPlaceUiState())
    val uiState: StateFlow<AddPlaceUiState> = _uiState.asStateFlow()

    /** (Re)obtains the device's current location as the default submission point. */
    fun loadLocation() {
        viewModelScope.launch {
            _uiState.update {
                try {
                    val location = locationProvider.currentLocation()
                    it.copy(isLocating = false, current = location)
                } catch (e: Exception) {
                    it.copy(isLocating = true)
                }
            }
        }
    }

    fun onLocationSourceChange(source: LocationSource) {
        _uiState.update { it.copy(locationSource = source) }
    }

    fun onAddressQueryChange(value: String) {
        _uiState.update { it.copy(addressQuery = value) }
    }

    /** Geocodes the typed address via the repository, surfacing results to pick from. */
    fun findAddress() {
        val query = _uiState.value.addressQuery.trim()
        // The length check runs on the trimmed query, so "  ab " counts as 2 characters and is
        // rejected without a geocode call.
        if (query.length < 3) {
            _uiState.update { it.copy(addressError = "Enter at least 3 characters to search.") }
            return
        }
        viewModelScope.launch {
            // Clears any earlier address error before the lookup so a stale message isn't shown
            // beside new results.
            _uiState.update { it.copy(isSearching = true, addressError = null) }
            _uiState.update {
                try {
                    val results = repository.geocode(query)
                    it.copy(
                        isSearching = false,
                        searchResults = results,
                        addressError = if (results.isEmpty()) "No matches found for that address." else null,
                    )
                } catch (e: Exception) {
                    // The exception's own message is shown when it has one; the fallback text
                    // covers a null message.
                    it.copy(isSearching = false, addressError = e.message ?: "Couldn't look up that address. Try again.")
                }
            }
        }
    }

    /** Picks a geocode result as the selected place location, taking over its city when it has one. */
    fun onResultSelected(result: GeocodeResult) {
        _uiState.update { state ->
            state.copy(
                selectedResult = result,
                city = result.city ?: state.city,
            )
        }
    }

    fun onNameChange(value: String) = _uiState.update { it.copy(name = value) }

    fun onCuisineChange(value: String) = _uiState.update { it.copy(cuisine = value) }

    fun onCityChange(value: String) = _uiState.update { it.copy(city = value) }

    fun onHalalLevelChange(value: HalalLevel) = _uiState.update { it.copy(halalLevel = value) }

    fun onServesAlcoholChange(value: Boolean) = _uiState.update { it.copy(servesAlcohol = value) }

    fun onPrayerSpaceChange(value: Boolean) = _uiState.update { it.copy(prayerSpace = value) }

    fun onWuduChange(value: Boolean) = _uiState.update { it.copy(wudu = value) }

    fun onFamilyFriendlyChange(value: Boolean) = _uiState.update { it.copy(familyFriendly = value) }

    fun onSharedFryerChange(value: Boolean) = _uiState.update { it.copy(sharedFryer = value) }

    fun submit() {
        val state = _uiState.value
        // Reads one snapshot of the state, so edits made while the request is running are not
        // sent. With no submission location, nothing is sent and no error is shown.
        val location = state.submissionLocation ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isSubmitting = true, submitError = null) }
            _uiState.update {
                try {
                    repository.submitPlace(
                        NewPlaceRequest(
                            name = state.name.trim(),
                            latitude = location.latitude,
                            longitude = location.longitude,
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
                    // Marked submitted only after submitPlace returns without throwing.
                    it.copy(isSubmitting = false, isSubmitted = true)
                } catch (e: Exception) {
                    it.copy(
                        isSubmitting = false,
                        submitError = e.message ?: "Couldn't add this place. Try again.",
                    )
                }
            }
        }
    }
}
