package com.melbelix.halalfinder.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How recently a place's halal status was confirmed, as the backend spells it. */
@Serializable
enum class FreshnessState {
    @SerialName("fresh") FRESH,
    @SerialName("aging") AGING,
    @SerialName("stale") STALE,
    @SerialName("flagged_closed") FLAGGED_CLOSED,
}
