/*
 * Builds SessionViewModel instances for a ViewModelProvider, handing the repository, token store,
 * token provider and the two optional arguments straight through.
 */
package com.melbelix.halalfinder.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.melbelix.halalfinder.data.LocalStandardStore
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.data.TokenProvider
import com.melbelix.halalfinder.data.TokenStore
import com.melbelix.halalfinder.data.User

class SessionViewModelFactory(
    private val repository: RestaurantRepository,
    private val tokenStore: TokenStore,
    private val tokenProvider: TokenProvider,
    private val initialUser: User? = null,
    private val localStandardStore: LocalStandardStore? = null,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never consulted: every call returns a new SessionViewModel built from the same
     * constructor arguments, cast to T without a check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SessionViewModel(repository, tokenStore, tokenProvider, initialUser, localStandardStore) as T
}
