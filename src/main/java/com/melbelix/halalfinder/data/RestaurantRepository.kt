/*
 * Declares the suspending data operations the app relies on: nearby and text search, geocoding,
 * place detail, reviews and reports, sign-in and account changes, saved places and contributions.
 * Every member is a suspend function, so callers must invoke them from a coroutine.
 */
package com.melbelix.halalfinder.data

/** Access to places, reviews, accounts and contributions. */
interface RestaurantRepository {

    /**
     * The standard filter defaults to null, so callers may omit it; results come back as
     * NearbyResult rather than Restaurant.
     */
    suspend fun searchNearby(
        lat: Double, lng: Double, radiusMeters: Int, sort: NearbySort,
        standard: HalalStandard? = null,
    ): List<NearbyResult>

    suspend fun geocode(query: String): List<GeocodeResult>

    suspend fun searchText(
        query: String,
        prayerSpaceOnly: Boolean = false,
        standard: HalalStandard? = null,
    ): List<Restaurant>

    suspend fun getRestaurant(id: String): Restaurant

    suspend fun listReviews(id: String): List<Review>

    /**
     * Returns a list of reviews rather than the single submitted one.
     */
    suspend fun submitReview(id: String, rating: Int, body: String?, confirmedHalal: Boolean): List<Review>

    suspend fun reportRestaurant(id: String, reason: String?): ReportResult

    suspend fun reportReview(id: String, reason: String?): ReportResult

    suspend fun submitPlace(request: NewPlaceRequest): Restaurant

    suspend fun login(email: String, password: String): AuthResponse

    suspend fun register(email: String, password: String, displayName: String?): AuthResponse

    suspend fun forgotPassword(email: String)

    suspend fun resetPassword(email: String, code: String, password: String)

    suspend fun getMe(): User

    suspend fun requestEmailVerification(): EmailVerifyRequestResult

    suspend fun confirmEmailVerification(code: String): User

    suspend fun updateMe(patch: UserUpdate): User

    suspend fun contributions(): Contributions

    suspend fun listSaved(): List<Restaurant>

    /**
     * Saving and unsaving return nothing, so listSaved is the way to read the saved set back.
     */
    suspend fun saveRestaurant(id: String)

    suspend fun unsaveRestaurant(id: String)

    /**
     * The positive flag selects the direction of the confirmation.
     */
    suspend fun confirmRestaurant(id: String, positive: Boolean): Restaurant

    suspend fun verifyRestaurant(id: String, note: String?): CommunityVerifyResult

    suspend fun sendContact(email: String, name: String?, category: String, message: String)
}
