/*
 * Describes the backend's REST endpoints as a Retrofit interface and provides a factory that
 * builds it. Each method maps to one HTTP call whose path is relative to the base URL. Query
 * parameters, path ids and JSON bodies come from the arguments, and the JSON reply is decoded into
 * the declared return type. Methods with no return type only wait for the call to finish. create
 * sets up a lenient kotlinx JSON codec and an OkHttp client that passes every request through
 * AuthInterceptor, so callers only ever deal with the interface.
 */
package com.melbelix.halalfinder.data

import com.melbelix.halalfinder.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.http.*

/** Retrofit interface for the HalalFinder API. */
interface HalalFinderApi {
    @GET("v1/restaurants/nearby")
    suspend fun searchNearby(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int,
        @Query("sort") sort: String,
        // Optional per-search halal filters. Null leaves the parameter out of the query.
        @Query("minHalalLevel") minHalalLevel: String? = null,
        @Query("requireCertifier") requireCertifier: Boolean? = null,
        @Query("zabihahOnly") zabihahOnly: Boolean? = null,
        @Query("tolerateAlcohol") tolerateAlcohol: Boolean? = null,
    ): NearbyResponse

    // Only q is required. prayerSpace, like the halal filters, is left out of the URL when it is
    // null.
    @GET("v1/restaurants/search")
    suspend fun searchText(
        @Query("q") q: String,
        @Query("prayerSpace") prayerSpace: Boolean? = null,
        // Optional per-search halal filters (see searchNearby).
        @Query("minHalalLevel") minHalalLevel: String? = null,
        @Query("requireCertifier") requireCertifier: Boolean? = null,
        @Query("zabihahOnly") zabihahOnly: Boolean? = null,
        @Query("tolerateAlcohol") tolerateAlcohol: Boolean? = null,
    ): SearchResponse

    @GET("v1/geocode")
    suspend fun geocode(@Query("q") q: String): GeocodeResponse

    @GET("v1/restaurants/{id}")
    suspend fun getRestaurant(@Path("id") id: String): Restaurant

    @POST("v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): AuthResponse

    @POST("v1/auth/login")
    suspend fun login(@Body body: LoginRequest): AuthResponse

    @GET("v1/me")
    suspend fun getMe(): User

    @PATCH("v1/me")
    suspend fun updateMe(@Body body: UserUpdate): User

    @POST("v1/auth/email/verify/request")
    suspend fun requestEmailVerification(): EmailVerifyRequestResult

    @POST("v1/auth/email/verify/confirm")
    suspend fun confirmEmailVerification(@Body body: EmailVerifyConfirmRequest): User

    // forgotPassword, resetPassword and sendContact return nothing, so success is simply that no
    // exception was thrown. A non-2xx reply surfaces from these suspend calls as a Retrofit
    // HttpException.
    @POST("v1/auth/password/forgot")
    suspend fun forgotPassword(@Body body: ForgotPasswordRequest)

    @POST("v1/auth/password/reset")
    suspend fun resetPassword(@Body body: ResetPasswordRequest)

    @POST("v1/contact")
    suspend fun sendContact(@Body body: ContactRequest)

    @GET("v1/me/saved")
    suspend fun listSaved(): SearchResponse

    @PUT("v1/me/saved/{id}")
    suspend fun saveRestaurant(@Path("id") id: String)

    @DELETE("v1/me/saved/{id}")
    suspend fun unsaveRestaurant(@Path("id") id: String)

    @GET("v1/restaurants/{id}/reviews")
    suspend fun listReviews(@Path("id") id: String): ReviewsResponse

    @POST("v1/restaurants/{id}/reviews")
    suspend fun submitReview(@Path("id") id: String, @Body body: NewReviewRequest): ReviewsResponse

    @POST("v1/reviews/{id}/report")
    suspend fun reportReview(@Path("id") id: String, @Body body: ReportRequest): ReportResult

    @POST("v1/restaurants/{id}/report")
    suspend fun reportRestaurant(@Path("id") id: String, @Body body: ReportRequest): ReportResult

    @POST("v1/restaurants/{id}/confirm")
    suspend fun confirmRestaurant(@Path("id") id: String, @Body body: ConfirmRequest): Restaurant

    @POST("v1/restaurants/{id}/verify")
    suspend fun verifyRestaurant(@Path("id") id: String, @Body body: VerifyRequest): CommunityVerifyResult

    @POST("v1/restaurants")
    suspend fun submitPlace(@Body body: NewPlaceRequest): Restaurant

    @GET("v1/me/contributions")
    suspend fun contributions(): Contributions

    companion object {
        // Backend base URL, set at build time (BuildConfig.BASE_URL). A trailing slash is required
        // for Retrofit.
        val DEFAULT_BASE_URL: String = BuildConfig.BASE_URL.let {
            // For example, a build value of "api" becomes "api/", and a value that already ends in
            // "/" is left unchanged.
            if (it.endsWith("/")) it else "$it/"
        }

        fun create(
            baseUrl: String = DEFAULT_BASE_URL,
            tokenProvider: TokenProvider = TokenProvider(),
        ): HalalFinderApi {
            // ignoreUnknownKeys lets new server fields arrive without breaking decoding.
            // encodeDefaults=false and explicitNulls=false keep default-valued and null properties
            // out of request bodies, so unset optional fields are omitted instead of being sent as
            // null.
            val json = Json { ignoreUnknownKeys = true; encodeDefaults = false; explicitNulls = false }
            // Each create call builds its own client. Because tokenProvider defaults to a new
            // TokenProvider, two APIs created with defaults get separate providers unless the same
            // instance is passed in.
            val client = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(tokenProvider))
                .build()
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(HalalFinderApi::class.java)
        }
    }
}
