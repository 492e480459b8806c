package com.melbelix.halalfinder.data

/**
 * Supplies the user's current [Coordinate].
 */
interface LocationProvider {
    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun currentLocation(): Coordinate
}
