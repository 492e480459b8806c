/*
 * Stores string and boolean settings in the private preferences file halalfinder_prefs. Reads
 * return null or the caller's fallback when a key is absent, and writes use apply, which returns
 * at once and writes to disk asynchronously.
 */
package com.melbelix.halalfinder.data

import android.content.Context

/** [KeyValueStore] kept in SharedPreferences. */
class SharedPrefsKeyValueStore(context: Context) : KeyValueStore {
    private val prefs = context.getSharedPreferences("halalfinder_prefs", Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getBoolean(key: String, fallback: Boolean): Boolean = prefs.getBoolean(key, fallback)

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
