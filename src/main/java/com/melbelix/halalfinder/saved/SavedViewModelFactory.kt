/*
 * Builds SavedViewModel instances around a single repository for ViewModelProvider.
 */
package com.melbelix.halalfinder.saved

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.RestaurantRepository

class SavedViewModelFactory(
    private val repository: RestaurantRepository,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked, so a SavedViewModel is returned whatever modelClass asks for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SavedViewModel(repository) as T
}
