/*
 * Implements the restaurant repository by forwarding each call to a HalalFinderApi client, by
 * default the one from HalalFinderApi.create(), and holds no other state. Arguments are wrapped in
 * request objects, and list results are taken from the response's results or reviews field. Both
 * searches spread an optional HalalStandard across four separate query fields.
 */
package com.melbelix.halalfinder.data

/**
 * Data layer — the [RestaurantRepository] backed by the HalalFinder backend,
 * reached through [HalalFinderApi].
 */
class RemoteRestaurantRepository(
    private val api: HalalFinderApi = HalalFinderApi.create()
) : RestaurantRepository {

    /**
     * When standard is null, all four halal fields are sent as null. Otherwise minHalalLevel is
     * sent as the level's apiValue. Only the results list of the response is returned.
     */
    override suspend fun searchText(
        query: String,
        prayerSpaceOnly: Boolean,
        standard: HalalStandard?
    ): List<Restaurant> =
        api.searchText(
            q = query,
            prayerSpace = if (prayerSpaceOnly) true else null, // only send the filter when it is on
            minHalalLevel = standard?.minHalalLevel?.apiValue,
            requireCertifier = standard?.requireCertifier,
            zabihahOnly = standard?.zabihahOnly,
            tolerateAlcohol = standard?.tolerateAlcohol
        ).results

    /**
     * The radius is passed through unchanged as meters, and the sort is sent as its apiValue. The
     * halal standard is spread across the query fields the same way as in searchText.
     */
    override suspend fun searchNearby(
        lat: Double,
        lng: Double,
        radiusMeters: Int,
        sort: NearbySort,
        standard: HalalStandard?
    ): List<NearbyResult> =
        api.searchNearby(
            lat = lat,
            lng = lng,
            radius = radiusMeters,
            sort = sort.apiValue,
            minHalalLevel = standard?.minHalalLevel?.apiValue,
            requireCertifier = standard?.requireCertifier,
            zabihahOnly = standard?.zabihahOnly,
            tolerateAlcohol = standard?.tolerateAlcohol
        ).results

    /**
     * The API result is returned as is, with no envelope to unwrap.
     */
    override suspend fun getRestaurant(id: String): Restaurant = api.getRestaurant(id)

    /**
     * The flag is wrapped in a ConfirmRequest, and the caller gets back the Restaurant returned by
     * the API.
     */
    override suspend fun confirmRestaurant(id: String, positive: Boolean): Restaurant =
        api.confirmRestaurant(id, ConfirmRequest(positive))

    override suspend fun geocode(query: String): List<GeocodeResult> =
        api.geocode(query).results

    override suspend fun submitPlace(request: NewPlaceRequest): Restaurant =
        api.submitPlace(request)

    /**
     * A null note is still wrapped in a VerifyRequest rather than skipped.
     */
    override suspend fun verifyRestaurant(id: String, note: String?): CommunityVerifyResult =
        api.verifyRestaurant(id, VerifyRequest(note))

    override suspend fun listReviews(id: String): List<Review> = api.listReviews(id).reviews

    /**
     * The result is the reviews list from the API response, not just the review that was
     * submitted.
     */
    override suspend fun submitReview(
        id: String,
        rating: Int,
        body: String?,
        confirmedHalal: Boolean
    ): List<Review> =
        api.submitReview(id, NewReviewRequest(rating, body, confirmedHalal)).reviews

    /**
     * Review reports and restaurant reports use the same ReportRequest shape, and either may have
     * a null reason.
     */
    override suspend fun reportReview(id: String, reason: String?): ReportResult =
        api.reportReview(id, ReportRequest(reason))

    override suspend fun reportRestaurant(id: String, reason: String?): ReportResult =
        api.reportRestaurant(id, ReportRequest(reason))

    // Auth
    override suspend fun register(email: String, password: String, displayName: String?): AuthResponse =
        api.register(RegisterRequest(email, password, displayName))

    override suspend fun login(email: String, password: String): AuthResponse =
        api.login(LoginRequest(email, password))

    override suspend fun getMe(): User = api.getMe()

    override suspend fun updateMe(patch: UserUpdate): User = api.updateMe(patch)

    override suspend fun contributions(): Contributions = api.contributions()

    /**
     * No return type is declared, so it is inferred from api.forgotPassword.
     */
    override suspend fun forgotPassword(email: String) =
        api.forgotPassword(ForgotPasswordRequest(email))

    override suspend fun resetPassword(email: String, code: String, password: String) =
        api.resetPassword(ResetPasswordRequest(email, code, password))

    override suspend fun requestEmailVerification(): EmailVerifyRequestResult =
        api.requestEmailVerification()

    override suspend fun confirmEmailVerification(code: String): User =
        api.confirmEmailVerification(EmailVerifyConfirmRequest(code))

    /**
     * Named arguments keep the three String fields in ContactRequest from being mixed up.
     */
    override suspend fun sendContact(email: String, name: String?, category: String, message: String) =
        api.sendContact(ContactRequest(email = email, name = name, category = category, message = message))

    // Saved spots
    override suspend fun listSaved(): List<Restaurant> = api.listSaved().results

    /**
     * As with unsaveRestaurant, the return type is inferred from the API call.
     */
    override suspend fun saveRestaurant(id: String) = api.saveRestaurant(id)

    override suspend fun unsaveRestaurant(id: String) = api.unsaveRestaurant(id)
}
