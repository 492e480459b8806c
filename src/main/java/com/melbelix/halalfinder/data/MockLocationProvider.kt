package com.melbelix.halalfinder.data

/**
 * Placeholder provider returning a fixed coordinate.
 */
class MockLocationProvider : LocationProvider {
    /**
     * Always the same coordinate; never suspends or throws.
     */
    override suspend fun currentLocation(): Coordinate = Coordinate(37.7599, -122.4148)
}
