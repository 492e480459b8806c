/*
 * Runs RemoteRestaurantRepository against a MockWebServer and checks both directions: the exact
 * path, method and JSON body each call sends, and how each reply is decoded. Replies are queued
 * before the calls and read back afterwards with takeRequest in the same order. Each test's
 * assertions therefore follow the order of its calls.
 */
package com.melbelix.halalfinder.data

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class RemoteRestaurantRepositoryTest {
    private val server = MockWebServer()
    /**
     * The base URL comes from the server, so every call in these tests reaches it.
     */
    private val repository = RemoteRestaurantRepository(HalalFinderApi.create(server.url("/").toString()))

    @After
    fun stop() = server.shutdown()

    /**
     * The object is left unclosed; each reply closes it, either with a brace or after an extra
     * field such as distanceMeters.
     */
    private val place = """{"id":"zaytoun","name":"Zaytoun","trustProfile":{"halalLevel":"fully_halal",
        "slaughterMethod":"zabihah_hand","servesAlcohol":false,"trustScore":88,"freshnessState":"aging"}"""

    private fun reply(body: String) = server.enqueue(MockResponse().setBody(body))

    @Test
    fun searchSendsTheStandardsFourFiltersOnlyWhenOneIsSet() = runBlocking {
        // Queued replies are served in request order: the first search gets one result, the second
        // an empty list.
        reply("""{"count":1,"results":[$place}]}""")
        reply("""{"results":[]}""")
        assertEquals("zaytoun", repository.searchText("San Francisco").single().id)
        repository.searchText("kebab", prayerSpaceOnly = true, HalalStandard(HalalLevel.SELF_REPORTED, false, true, false))

        // With no standard only q is sent, with the space encoded as %20.
        assertEquals("/v1/restaurants/search?q=San%20Francisco", server.takeRequest().path)
        // The prayer-space flag comes first, then the standard's four filters in a fixed order.
        assertEquals(
            "/v1/restaurants/search?q=kebab&prayerSpace=true&minHalalLevel=self_reported" +
                "&requireCertifier=false&zabihahOnly=true&tolerateAlcohol=false",
            server.takeRequest().path,
        )
    }

    @Test
    fun nearbyDecodesFlatResultsWithTheirDistance() = runBlocking {
        reply("""{"count":1,"results":[$place,"distanceMeters":1534.0}]}""")
        val result = repository.searchNearby(37.76, -122.41, 5000, NearbySort.FRESHNESS).single()

        assertEquals("/v1/restaurants/nearby?lat=37.76&lng=-122.41&radius=5000&sort=freshness", server.takeRequest().path)
        assertEquals(FreshnessState.AGING, result.restaurant.trustProfile.freshnessState)
        assertEquals(1534.0, result.distanceMeters, 0.0)
    }

    @Test
    fun writesReachTheirPathsWithTheirBodies() = runBlocking {
        reply("""{"reviews":[]}""")
        // A bare 204 with no body answers the save call.
        server.enqueue(MockResponse().setResponseCode(204))
        reply("""{"reportCount":1,"threshold":3,"hidden":false}""")
        repository.submitReview("zaytoun", 5, null, confirmedHalal = true)
        repository.saveRestaurant("zaytoun")
        repository.reportReview("rv1", null)

        val review = server.takeRequest()
        // The null argument is left out of the JSON body rather than sent as null.
        assertEquals("POST /v1/restaurants/zaytoun/reviews {\"rating\":5,\"confirmedHalal\":true}", "${review.method} ${review.path} ${review.body.readUtf8()}")
        assertEquals("PUT /v1/me/saved/zaytoun", server.takeRequest().let { "${it.method} ${it.path}" })
        // A null argument here still sends an empty JSON object as the body.
        assertEquals("POST /v1/reviews/rv1/report {}", server.takeRequest().let { "${it.method} ${it.path} ${it.body.readUtf8()}" })
    }
}
