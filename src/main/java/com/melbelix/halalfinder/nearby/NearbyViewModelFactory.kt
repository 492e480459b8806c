/*
 * Builds NearbyViewModel from a repository and location provider, ignoring modelClass, so the
 * default radius always applies.
 */
package com.melbelix.halalfinder.nearby

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melbelix.halalfinder.data.LocationProvider
import com.melbelix.halalfinder.data.RestaurantRepository

class NearbyViewModelFactory(
    private val repository: RestaurantRepository,
    private val locationProvider: LocationProvider,
) : ViewModelProvider.Factory {
    /**
     * Any requested class receives a NearbyViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        NearbyViewModel(repository, locationProvider) as T
}
