/*
 * Builds the detail ViewModel around a given repository, which the default no-argument factory
 * could not supply.
 */
package com.melbelix.halalfinder.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.RestaurantRepository

/** Minimal factory — ViewModel gets the repository. */
class DetailViewModelFactory(private val repo: RestaurantRepository) : ViewModelProvider.Factory {
    /**
     * Any requested class receives a DetailViewModel, whatever modelClass is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        DetailViewModel(repo) as T
}
