/*
 * Groups the dietary filter settings a user chose into one value.
 */
package com.melbelix.halalfinder.data

data class HalalStandard(
    val minHalalLevel: HalalLevel,
    val requireCertifier: Boolean,
    val zabihahOnly: Boolean,
    val tolerateAlcohol: Boolean,
)
