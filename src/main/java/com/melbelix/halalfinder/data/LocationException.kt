/*
 * Plain Exception subclass that carries only a message string.
 */
package com.melbelix.halalfinder.data

class LocationException(message: String) : Exception(message)
