/*
 * Builds a new MapViewModel from the factory's repository and location provider on each create
 * call.
 */
package com.melbelix.halalfinder.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.RestaurantRepository

/** Hand-rolled factory to inject the repo + location provider. */
class MapViewModelFactory(
    private val repository: RestaurantRepository,
    private val locationProvider: LocationProvider,
) : ViewModelProvider.Factory {
    /**
     * The unchecked cast holds only when modelClass is MapViewModel, the sole type this factory
     * creates.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MapViewModel(repository, locationProvider) as T
}
