package com.melbelix.halalfinder.data

/** The one holder of the current session token, shared by the session and the API client. */
class TokenProvider {
    @Volatile
    private var token: String? = null

    fun setToken(token: String?) {
        this.token = token
    }

    fun current(): String? = token
}
