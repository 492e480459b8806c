package com.melbelix.halalfinder.profile

import com.melbelix.halalfinder.data.Contributions

/**
 * State for the profile screen: the user's contributions and whether they are loading.
 */
data class ProfileUiState(
    val contributions: Contributions? = null,
    val loading: Boolean = false,
)
