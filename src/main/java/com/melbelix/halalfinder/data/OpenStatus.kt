package com.melbelix.halalfinder.data

/** Whether a place is open, closed, or of unknown status. */
sealed interface OpenStatus {
    /**
     * Times are kept as plain strings. No format is checked here.
     */
    data class Open(val closesAt: String) : OpenStatus
    data class Closed(val nextOpen: String) : OpenStatus
    data object Unknown : OpenStatus
}
