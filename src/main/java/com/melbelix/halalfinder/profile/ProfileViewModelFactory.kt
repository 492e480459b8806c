/*
 * Supplies ViewModelProvider with a ProfileViewModel built on the one repository passed in.
 */
package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.RestaurantRepository

class ProfileViewModelFactory(private val repository: RestaurantRepository) : ViewModelProvider.Factory {
    /**
     * modelClass is never checked, so every request gets a ProfileViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ProfileViewModel(repository) as T
}
