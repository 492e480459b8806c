package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.RestaurantRepository

/** Builds [ContactViewModel] instances with their repository (and an optional pre-filled email) injected. */
class ContactViewModelFactory(
    private val repository: RestaurantRepository,
    private val initialEmail: String? = null,
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked: any requested class gets a ContactViewModel, so only request
     * ContactViewModel here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ContactViewModel(repository, initialEmail) as T
}
