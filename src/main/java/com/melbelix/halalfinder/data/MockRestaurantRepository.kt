/*
 * Serves the RestaurantRepository contract from in-memory data: five sample restaurants built once
 * in the companion object, a per-instance mutable review map, a mutable saved list and one current
 * user. Search, nearby and geocode return the samples or canned results whatever the filters.
 * getRestaurant checks the saved list before the samples, so freshness changes made by
 * confirmRestaurant show through. Reviews and user edits last as long as the instance:
 * submitReview prepends to the map, and register, login, updateMe and confirmEmailVerification
 * replace mockUser with a copy. Report, verify and contribution calls return fixed values and
 * change nothing.
 */
package com.melbelix.halalfinder.data

/**
 * In-memory mock repository with varied trust profiles so every UI path can be seen at once.
 */
class MockRestaurantRepository : RestaurantRepository {

    /**
     * The fully qualified name is needed because this property shadows the package-level mockUser
     * inside the class. The instance then keeps its own current user, which the auth and profile
     * methods overwrite with copies.
     */
    private var mockUser: User = com.melbelix.halalfinder.data.mockUser

    // Mutable copy of sample reviews so submitted reviews appear in listReviews.
    private val mockReviews: MutableMap<String, MutableList<Review>> =
        sampleReviews.mapValues { it.value.toMutableList() }.toMutableMap()

    // Mutable saved list — starts with a curated subset of the samples.
    private val mockSaved: MutableList<Restaurant> = mutableListOf(
        sample[0],                           // Zaytoun
        sample[4],                           // Nusayba Kitchen
        sample[2].withFreshness(FreshnessState.STALE, 210),
        sample[1].withFreshness(FreshnessState.FLAGGED_CLOSED, 420),
    )

    /**
     * Returns all five samples in sample order; query, prayerSpaceOnly and standard are not read.
     */
    override suspend fun searchText(
        query: String,
        prayerSpaceOnly: Boolean,
        standard: HalalStandard?,
    ): List<Restaurant> = sample

    override suspend fun searchNearby(
        lat: Double,
        lng: Double,
        radiusMeters: Int,
        sort: NearbySort,
        standard: HalalStandard?,
    ): List<NearbyResult> {
        // Distances pair with sample by position, and zip stops at the shorter list, so only five
        // results can come back. For example, Zaytoun (sample[0]) gets 190.0 m and Nusayba Kitchen
        // (sample[4]) gets 1600.0 m. Radius and sort are not applied; results come out nearest
        // first only because this list is ascending.
        val distances = listOf(190.0, 430.0, 720.0, 1100.0, 1600.0)
        return sample.zip(distances).map { (r, d) -> NearbyResult(r, d) }
    }

    /**
     * The saved list wins over the pristine sample, so a saved entry's changed freshness is what
     * callers see. An id found in neither list falls back to sample[0]; for example, "unknown"
     * returns Zaytoun.
     */
    override suspend fun getRestaurant(id: String): Restaurant = mockSaved.find { it.id == id }
        ?: sample.find { it.id == id }
        ?: sample[0]

    /**
     * Only restaurants in mockSaved can change state; any other id just returns getRestaurant(id)
     * unchanged.
     */
    override suspend fun confirmRestaurant(id: String, positive: Boolean): Restaurant {
        val idx = mockSaved.indexOfFirst { it.id == id }
        if (idx < 0) return getRestaurant(id)
        // A positive confirmation marks the place FRESH, and a negative one marks it
        // FLAGGED_CLOSED.
        val newState = if (positive) FreshnessState.FRESH else FreshnessState.FLAGGED_CLOSED
        // Passes 0 as the second argument, where the initial saved entries pass 210 and 420.
        val updated = mockSaved[idx].withFreshness(newState, 0)
        // Writing back at the same index keeps the saved order, so later listSaved and
        // getRestaurant calls return the updated copy.
        mockSaved[idx] = updated
        return updated
    }

    /**
     * Always returns the same two San Francisco points, with the query prefixed to each display
     * name. An empty query gives names that begin with ", ".
     */
    override suspend fun geocode(query: String): List<GeocodeResult> = listOf(
        GeocodeResult(
            displayName = "$query, Mission District, San Francisco, CA, USA",
            lat = 37.7599, lng = -122.4148,
            city = "San Francisco", country = "USA",
        ),
        GeocodeResult(
            displayName = "$query, Tenderloin, San Francisco, CA, USA",
            lat = 37.7840, lng = -122.4130,
            city = "San Francisco", country = "USA",
        ),
    )

    /**
     * The id is the name lowercased with each single space turned into a hyphen: "Green Fig"
     * becomes "green-fig", the same slug make gives that sample. The result is not stored, so
     * getRestaurant on this id later falls back. Missing optional fields default to SELF_REPORTED,
     * "unknown" slaughter and no alcohol; the trust score is fixed at 40.
     */
    override suspend fun submitPlace(request: NewPlaceRequest): Restaurant = Restaurant(
        id = request.name.lowercase().replace(" ", "-"),
        name = request.name,
        description = request.description,
        cuisine = request.cuisine ?: emptyList(),
        address = request.address,
        city = request.city,
        country = request.country,
        lat = request.lat,
        lng = request.lng,
        trustProfile = TrustProfile(
            halalLevel = request.halalLevel ?: HalalLevel.SELF_REPORTED,
            slaughterMethod = request.slaughterMethod ?: "unknown",
            servesAlcohol = request.servesAlcohol ?: false,
            trustScore = 40,
            freshnessState = FreshnessState.FRESH,
            bestBadge = null,
            lastConfirmedAt = isoDaysAgo(0),
        ),
    )

    /**
     * Always reports 2 of 3 vouches and not verified, with no state change. The restaurant comes
     * from getRestaurant, so unknown ids fall back to Zaytoun.
     */
    override suspend fun verifyRestaurant(id: String, note: String?): CommunityVerifyResult =
        CommunityVerifyResult(vouchCount = 2, threshold = 3, verified = false,
            restaurant = getRestaurant(id))

    /**
     * A known id returns the live mutable list itself. An unknown id falls back to a copy of the
     * first list in insertion order, which is Zaytoun's because it was inserted first. The result
     * is empty only if the map holds no lists.
     */
    override suspend fun listReviews(id: String): List<Review> =
        mockReviews[id] ?: mockReviews.values.firstOrNull()?.toList() ?: emptyList()

    override suspend fun submitReview(
        id: String,
        rating: Int,
        body: String?,
        confirmedHalal: Boolean,
    ): List<Review> {
        // getOrPut creates the list on a restaurant's first review, so later listReviews calls for
        // that id find it instead of falling back.
        val list = mockReviews.getOrPut(id) { mutableListOf() }
        // Inserting at index 0 keeps the newest review first, matching the samples, which run from
        // 4 days old to 28 days old.
        list.add(0, Review(
            id = "r-${System.currentTimeMillis()}",
            restaurantId = id,
            userId = mockUser.id,
            displayName = mockUser.displayName,
            rating = rating,
            body = body,
            confirmedHalal = confirmedHalal,
            createdAt = isoDaysAgo(0),
        ))
        // Returns a snapshot copy, so the caller's list does not change when later reviews are
        // added.
        return list.toList()
    }

    /**
     * Always returns a count of 1 against a threshold of 5, with the review not hidden.
     */
    override suspend fun reportReview(id: String, reason: String?) =
        ReportResult(reportCount = 1, threshold = 5, hidden = false)

    /**
     * Same fixed result as reportReview; the id and reason are not read.
     */
    override suspend fun reportRestaurant(id: String, reason: String?) =
        ReportResult(reportCount = 1, threshold = 5, hidden = false)

    /**
     * The password is ignored and the token is constant. The stored user takes the new email and
     * keeps the old display name when none is given.
     */
    override suspend fun register(email: String, password: String, displayName: String?) =
        AuthResponse("mock-token", mockUser.copy(
            email = email,
            displayName = displayName ?: mockUser.displayName,
        ).also { mockUser = it })

    /**
     * Any password succeeds; only the email of the stored user changes.
     */
    override suspend fun login(email: String, password: String) =
        AuthResponse("mock-token", mockUser.copy(email = email).also { mockUser = it })

    override suspend fun getMe() = mockUser

    /**
     * Each null field in the patch keeps the current value. The merged copy becomes the new
     * mockUser, so getMe reflects it.
     */
    override suspend fun updateMe(patch: UserUpdate) = mockUser.copy(
        displayName = patch.displayName ?: mockUser.displayName,
        minHalalLevel = patch.minHalalLevel ?: mockUser.minHalalLevel,
        requireCertifier = patch.requireCertifier ?: mockUser.requireCertifier,
        zabihahOnly = patch.zabihahOnly ?: mockUser.zabihahOnly,
        tolerateAlcohol = patch.tolerateAlcohol ?: mockUser.tolerateAlcohol,
    ).also { mockUser = it }

    /**
     * Fixed counts that do not track reviews or reports submitted through this instance.
     */
    override suspend fun contributions() = Contributions(4, 12, 7, 23)

    override suspend fun forgotPassword(email: String) = Unit

    override suspend fun resetPassword(email: String, code: String, password: String) = Unit

    /**
     * Reports alreadyVerified once emailVerified is true, which confirmEmailVerification sets;
     * otherwise it reports ok.
     */
    override suspend fun requestEmailVerification(): EmailVerifyRequestResult {
        return if (mockUser.emailVerified) {
            EmailVerifyRequestResult(alreadyVerified = true)
        } else {
            EmailVerifyRequestResult(ok = true)
        }
    }

    /**
     * Any code is accepted, and the flag stays true for the life of the instance.
     */
    override suspend fun confirmEmailVerification(code: String): User {
        mockUser = mockUser.copy(emailVerified = true)
        return mockUser
    }

    override suspend fun sendContact(email: String, name: String?, category: String, message: String) = Unit

    /**
     * Returns a copy, so callers cannot change mockSaved through it.
     */
    override suspend fun listSaved(): List<Restaurant> = mockSaved.toList()

    override suspend fun saveRestaurant(id: String) = Unit

    override suspend fun unsaveRestaurant(id: String) = Unit

    /**
     * Built once and shared by all instances. Each instance copies the review lists, so submitted
     * reviews never reach sampleReviews.
     */
    private companion object {
        // --- Sample reviews for Zaytoun ---
        val sampleReviews: Map<String, MutableList<Review>> = mapOf(
            "zaytoun" to mutableListOf(
                Review("rv1", "zaytoun", "u-omar", "Omar K.", 5,
                    "Asked to see the HMC certificate and staff showed it right away. Charcoal lamb was excellent.",
                    true, isoDaysAgo(4)),
                Review("rv2", "zaytoun", "u-sara", "Sara M.", 4,
                    "Great mixed grill and a quiet prayer area upstairs. Gets busy on weekends.",
                    true, isoDaysAgo(12)),
                Review("rv3", "zaytoun", "u-yusuf", "Yusuf A.", 5,
                    "My go-to for family dinners. Everything is zabihah and clearly labelled.",
                    false, isoDaysAgo(28)),
            ),
        )

        // --- Helper: build a restaurant with a trust profile in one expression. ---
        fun make(
            name: String,
            cuisine: List<String>,
            score: Int,
            badge: VerificationSource?,
            freshness: FreshnessState,
            alcohol: Boolean,
            rating: Double,
            reviews: Int,
            price: Int,
            hoursText: String,
            lat: Double,
            lng: Double,
            desc: String?,
            prayerSpace: Boolean? = null,
            wudu: Boolean? = null,
            familyFriendly: Boolean? = null,
            sharedFryer: Boolean? = null,
            verifications: List<Verification>? = null,
            phone: String? = null,
            website: String? = null,
            hours: WeeklyHours? = null,
        ): Restaurant {
            // Uses the same slug rule as submitPlace, so "Saffron House" gets the id
            // "saffron-house".
            val slug = name.lowercase().replace(" ", "-")
            // Alcohol decides both the halal level and whether a shared-fryer note is set. The
            // last confirmation is 3 days ago for FRESH, 130 days for AGING and 400 days for any
            // other state.
            val trust = TrustProfile(
                halalLevel = if (alcohol) HalalLevel.HALAL_MEAT_ALCOHOL_SERVED else HalalLevel.FULLY_HALAL,
                slaughterMethod = "zabihah_hand",
                servesAlcohol = alcohol,
                crossContaminationNotes = if (alcohol) "Shared fryer — ask staff about the vegetarian options." else null,
                trustScore = score,
                freshnessState = freshness,
                bestBadge = badge,
                lastConfirmedAt = isoDaysAgo(if (freshness == FreshnessState.FRESH) 3 else if (freshness == FreshnessState.AGING) 130 else 400),
            )
            // Every sample shares the Mission District address in San Francisco; only the
            // coordinates differ.
            return Restaurant(
                id = slug,
                name = name,
                description = desc,
                cuisine = cuisine,
                address = "Mission District",
                city = "San Francisco",
                country = "USA",
                phone = phone,
                website = website,
                photoUrl = photoFor(name),
                rating = rating,
                reviewCount = reviews,
                priceLevel = price,
                hoursText = hoursText,
                hours = hours,
                lat = lat,
                lng = lng,
                prayerSpace = prayerSpace,
                wudu = wudu,
                familyFriendly = familyFriendly,
                sharedFryer = sharedFryer,
                trustProfile = trust,
                verifications = verifications,
            )
        }

        /**
         * Builds seven periods, one for each day 0 to 6, all with the same open and close times.
         */
        private fun everyDay(timezone: String, open: String, close: String): WeeklyHours =
            WeeklyHours(timezone, (0..6).map { OpeningPeriod(it, open, close) })

        /**
         * Order matters: mockSaved picks entries by index, and searchNearby pairs distances by
         * position.
         */
        val sample: List<Restaurant> = listOf(
            // 1) Flagship — certifier-verified, FRESH.
            make(
                "Zaytoun", listOf("Levantine", "Grill"),
                score = 88, badge = VerificationSource.CERTIFIER, freshness = FreshnessState.FRESH,
                alcohol = false, rating = 4.8, reviews = 214, price = 2,
                hoursText = "11 AM – 11 PM", lat = 37.7599, lng = -122.4148,
                desc = "Family-run Levantine grill. HMC-certified; charcoal mangal and a small prayer area upstairs.",
                prayerSpace = true, wudu = true, familyFriendly = true, sharedFryer = false,
                phone = "+14155551234", website = "https://zaytoun.example.com",
                hours = everyDay("America/Los_Angeles", "11:00", "23:00"),
                verifications = listOf(Verification(source = VerificationSource.CERTIFIER,
                    status = "active", certifierName = "Halal Monitoring Committee",
                    certifierShortCode = "HMC",
                    certificateUrl = "https://example.com/cert/zaytoun.pdf",
                    validFrom = isoDate(-300), validUntil = isoDate(180),
                    createdAt = isoDaysAgo(300))),
            ),

            // 2) Owner-declared halal meat (no certificate).
            make(
                "Saffron House", listOf("North Indian"),
                score = 74, badge = VerificationSource.OWNER, freshness = FreshnessState.FRESH,
                alcohol = false, rating = 4.7, reviews = 182, price = 3,
                hoursText = "12 PM – 11 PM", lat = 37.7625, lng = -122.4210,
                desc = "Muslim-owned North Indian kitchen known for its slow-cooked biryani.",
                prayerSpace = true, familyFriendly = true,
                phone = "+14155559876", website = "https://saffronhouse.example.com",
            ),

            // 3) Halal meat + alcohol, with an expired certificate.
            make(
                "Anatolia Grill", listOf("Turkish", "Kebab"),
                score = 61, badge = VerificationSource.CERTIFIER, freshness = FreshnessState.AGING,
                alcohol = true, rating = 4.6, reviews = 96, price = 2,
                hoursText = "11 AM – 10 PM", lat = 37.7556, lng = -122.4190,
                desc = null,
                familyFriendly = true, sharedFryer = true,
                hours = WeeklyHours("America/Los_Angeles", buildList {
                    // Days 0–4: 11:00–22:00; days 5–6: 11:00–15:00 and 18:00–02:00
                    for (d in listOf(0, 1, 2, 3, 4)) add(OpeningPeriod(d, "11:00", "22:00"))
                    // Adds two periods for each of these days, so days 5 and 6 each have a split
                    // schedule.
                    for (d in listOf(5, 6)) {
                        add(OpeningPeriod(d, "11:00", "15:00"))
                        // The close time 02:00 is earlier than the open time 18:00, so this period
                        // runs past midnight.
                        add(OpeningPeriod(d, "18:00", "02:00"))
                    }
                }),
                verifications = listOf(Verification(source = VerificationSource.CERTIFIER,
                    status = "expired", certifierName = "HFA",
                    sourceName = "Halal Food Authority",
                    validFrom = isoDate(-500), validUntil = isoDate(-40),
                    createdAt = isoDaysAgo(500))),
            ),

            // 4) Community-verified, fully halal.
            make(
                "Green Fig", listOf("Mediterranean"),
                score = 82, badge = VerificationSource.COMMUNITY, freshness = FreshnessState.FRESH,
                alcohol = false, rating = 4.9, reviews = 311, price = 2,
                hoursText = "10 AM – 9 PM", lat = 37.7648, lng = -122.4102,
                desc = null,
            ),

            // 5) Owner-declared, AGING.
            make(
                "Nusayba Kitchen", listOf("Malay", "Nasi"),
                score = 69, badge = VerificationSource.OWNER, freshness = FreshnessState.AGING,
                alcohol = false, rating = 4.8, reviews = 143, price = 2,
                hoursText = "12 PM – 10 PM", lat = 37.7534, lng = -122.4241,
                desc = null,
            ),
        )
    }
}
