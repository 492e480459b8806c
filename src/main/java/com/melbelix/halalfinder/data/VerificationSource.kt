package com.melbelix.halalfinder.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defines the source of a verification for a place, making the data model explicit.
 * Each entry maps to a lowercase serialized value.
 */
@Serializable
enum class VerificationSource {
    /**
     * JSON carries this name, not the constant's; changing it breaks decoding existing data.
     */
    @SerialName("certifier")
    CERTIFIER,

    @SerialName("community")
    COMMUNITY,

    @SerialName("owner")
    OWNER
}
