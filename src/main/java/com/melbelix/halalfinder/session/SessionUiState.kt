/*
 * Immutable session state holding the optional user, a busy flag and an error message.
 */
package com.melbelix.halalfinder.session

import com.melbelix.halalfinder.data.User

data class SessionUiState(
    val currentUser: User? = null,
    val isWorking: Boolean = false,
    val error: String? = null,
) {
    /**
     * Computed from currentUser on each read, so a null user means signed out.
     */
    val isAuthenticated: Boolean
        get() = currentUser != null
}
