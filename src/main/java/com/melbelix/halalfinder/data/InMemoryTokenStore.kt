/*
 * Holds at most one token in a field; save replaces it and clear resets load to null.
 */
package com.melbelix.halalfinder.data

/** Non-persistent token store kept in memory. */
class InMemoryTokenStore(private var token: String? = null) : TokenStore {
    override fun load(): String? = token
    override fun save(token: String) {
        this.token = token
    }

    override fun clear() {
        token = null
    }
}
