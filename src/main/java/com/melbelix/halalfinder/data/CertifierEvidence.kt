package com.melbelix.halalfinder.data

/**
 * A single certifier's evidence: its name, how long it is valid and
 * whether it has lapsed.
 */
data class CertifierEvidence(
    val certifierName: String,
    val validUntil: String?,
    val lapsed: Boolean,
)
