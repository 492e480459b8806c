/*
 * Keeps strings and booleans in separate maps, so one key can hold one of each; nothing survives
 * the instance.
 */
package com.melbelix.halalfinder.data

/** Non-persistent key/value store kept in memory. */
class InMemoryKeyValueStore : KeyValueStore {
    private val strings = mutableMapOf<String, String>()
    private val booleans = mutableMapOf<String, Boolean>()

    override fun getString(key: String): String? = strings[key]
    override fun putString(key: String, value: String) {
        strings[key] = value
    }

    /**
     * Keys never stored as booleans yield the caller's fallback.
     */
    override fun getBoolean(key: String, fallback: Boolean): Boolean = booleans[key] ?: fallback
    override fun putBoolean(key: String, value: Boolean) {
        booleans[key] = value
    }
}
