package com.melbelix.halalfinder.data

import okhttp3.Interceptor
import okhttp3.Response

/** Adds `Authorization: Bearer <token>` to each request while a token is set. */
class AuthInterceptor(private val tokenProvider: TokenProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = tokenProvider.current() ?: return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer $token").build(),
        )
    }
}
