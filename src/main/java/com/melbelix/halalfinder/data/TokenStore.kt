package com.melbelix.halalfinder.data

/** Keeps the session token between starts. */
interface TokenStore {
    fun load(): String?
    fun save(token: String)
    fun clear()
}
