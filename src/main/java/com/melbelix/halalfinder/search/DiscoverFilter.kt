/*
 * Chip filters over restaurants. ALL keeps every entry, and each other entry keeps only
 * restaurants whose trust profile's bestBadge equals one VerificationSource. label is the chip
 * text.
 */
package com.melbelix.halalfinder.search

import com.melbelix.halalfinder.data.Restaurant
import com.melbelix.halalfinder.data.VerificationSource

enum class DiscoverFilter(val label: String) {
    ALL("All"), CERTIFIED("Certified"), OWNED("Owner-claimed"), COMMUNITY("Community");

    fun matches(r: Restaurant): Boolean = when (this) {
        ALL -> true
        CERTIFIED -> r.trustProfile.bestBadge == VerificationSource.CERTIFIER
        OWNED -> r.trustProfile.bestBadge == VerificationSource.OWNER
        COMMUNITY -> r.trustProfile.bestBadge == VerificationSource.COMMUNITY
    }
}
