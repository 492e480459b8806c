/*
 * Keeps the session token under one key in its own private preferences file, halalfinder_session,
 * apart from general settings. Saving overwrites any earlier token, and all writes use
 * asynchronous apply.
 */
package com.melbelix.halalfinder.data

import android.content.Context

/** [TokenStore] kept in SharedPreferences, so a session survives restarts. */
class SharedPrefsTokenStore(context: Context) : TokenStore {
    private val prefs = context.getSharedPreferences("halalfinder_session", Context.MODE_PRIVATE)

    override fun load(): String? = prefs.getString(KEY_TOKEN, null)

    override fun save(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    override fun clear() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    private companion object {
        const val KEY_TOKEN = "token"
    }
}
