package com.melbelix.halalfinder.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melbelix.halalfinder.data.RestaurantRepository

/** Small factory so [EmailVerificationViewModel]'s constructor dependency can be injected without a DI framework. */
class EmailVerificationViewModelFactory(
    private val repository: RestaurantRepository,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because create ignores modelClass and always builds
     * EmailVerificationViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = EmailVerificationViewModel(repository) as T
}
