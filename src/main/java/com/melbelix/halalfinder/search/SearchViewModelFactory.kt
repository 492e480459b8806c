/*
 * Hands the shared repository to each SearchViewModel that the ViewModelProvider asks this factory
 * to create.
 */
package com.melbelix.halalfinder.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melbelix.halalfinder.data.RestaurantRepository

/**
 * Builds [SearchViewModel] with the [RestaurantRepository] injected.
 */
class SearchViewModelFactory(
    private val repository: RestaurantRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so any request gets a new SearchViewModel cast to T without a
        // check.
        return SearchViewModel(repository) as T
    }
}
