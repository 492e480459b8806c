/*
 * Carries a serializable set of optional profile and dietary preference values; every field
 * defaults to null, so an instance can hold any subset.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.Serializable

/**
 * HalalLevel must also be serializable for this class's generated serializer to compile.
 */
@Serializable
data class UserUpdate(
    val displayName: String? = null,
    val minHalalLevel: HalalLevel? = null,
    val requireCertifier: Boolean? = null,
    val zabihahOnly: Boolean? = null,
    val tolerateAlcohol: Boolean? = null,
)
