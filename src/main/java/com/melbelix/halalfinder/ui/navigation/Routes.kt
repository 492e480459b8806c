/*
 * Holds navigation route names; detail(id) builds a concrete path matching the DETAIL pattern.
 */
package com.melbelix.halalfinder.ui.navigation

object Routes {
    const val MAP = "map"
    const val SEARCH = "search"
    const val PROFILE = "profile"
    const val SAVED = "saved"
    const val ADD_PLACE = "addplace"
    const val DETAIL = "detail/{restaurantId}"

    fun detail(id: String) = "detail/$id"
}
