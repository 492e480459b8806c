/*
 * Builds an AddPlaceViewModel from the repository and location provider this factory is given, for
 * a ViewModelProvider to call.
 */
package com.melbelix.halalfinder.addplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.RestaurantRepository

/**
 * Constructs [AddPlaceViewModel], which needs both the
 * [RestaurantRepository] and the [LocationProvider].
 */
class AddPlaceViewModelFactory(
  private val repository: RestaurantRepository,
  private val locationProvider: LocationProvider,
) : ViewModelProvider.Factory {
  /**
   * The cast is unchecked because create returns an AddPlaceViewModel whatever modelClass asks
   * for, and modelClass is ignored.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T =
    AddPlaceViewModel(repository, locationProvider) as T
}
