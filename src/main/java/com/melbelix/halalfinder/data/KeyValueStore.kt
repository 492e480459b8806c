/*
 * Lets callers read and write strings and booleans by key without knowing where they are kept.
 */
package com.melbelix.halalfinder.data

/** Small string/boolean persistence boundary. */
interface KeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun getBoolean(key: String, fallback: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
}
