/*
 * Builds a ForgotPasswordViewModel around the given repository for a ViewModelProvider; create
 * ignores modelClass.
 */
package com.melbelix.halalfinder.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.RestaurantRepository

/** Hand-rolled factory so the [RestaurantRepository] can be injected. */
class ForgotPasswordViewModelFactory(
    private val repository: RestaurantRepository,
) : ViewModelProvider.Factory {
    /**
     * The cast is unchecked because the returned type never depends on modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ForgotPasswordViewModel(repository) as T
}
