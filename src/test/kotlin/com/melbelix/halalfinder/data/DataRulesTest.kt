/*
 * Checks two data rules with plain JUnit. The first is how certifierEvidence picks one certifier
 * record from a list of Verification values against a fixed today string. The second is how
 * LocalStandardStore saves a HalalStandard to a key-value store and reads it back. The certifier
 * helper builds CERTIFIER-source records that differ only in name, expiry and sourceName, so each
 * assertion changes one input.
 */
package com.melbelix.halalfinder.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DataRulesTest {
    private fun certifier(name: String?, validUntil: String?, sourceName: String? = null) = Verification(
        source = VerificationSource.CERTIFIER, status = "active", certifierName = name,
        sourceName = sourceName, validUntil = validUntil, createdAt = "2025-01-01T00:00:00Z",
    )

    /**
     * Dates are compared as ISO strings, and a validUntil equal to today still counts as current,
     * as the third assertion below expects.
     */
    private val today = "2026-12-17"

    @Test
    fun certifierEvidencePrefersACurrentCertificate() {
        val lapsed = certifier("Old Board", "2025-06-30")
        val current = certifier("Halal Board", "2027-01-01")
        assertEquals(CertifierEvidence("Halal Board", "2027-01-01", lapsed = false), certifierEvidence(listOf(lapsed, current), today))
        // A lapsed record on its own is still returned, flagged lapsed rather than dropped.
        assertEquals(CertifierEvidence("Old Board", "2025-06-30", lapsed = true), certifierEvidence(listOf(lapsed), today))
        assertFalse(certifierEvidence(listOf(certifier("Halal Board", today)), today)!!.lapsed)
        assertFalse(certifierEvidence(listOf(certifier("Halal Board", null)), today)!!.lapsed)
        // A record with no expiry beats a lapsed one, and its null validUntil is passed through
        // unchanged.
        assertEquals(CertifierEvidence("Halal Board", null, lapsed = false), certifierEvidence(listOf(lapsed, certifier("Halal Board", null)), today))
    }

    @Test
    fun certifierEvidenceNeedsANamedCertifier() {
        // A null certifierName falls back to sourceName; with neither, the result is null even
        // when an expiry is set.
        assertEquals("Halal Food Authority", certifierEvidence(listOf(certifier(null, null, "Halal Food Authority")), today)!!.certifierName)
        assertNull(certifierEvidence(listOf(certifier(null, "2027-01-01")), today))
        // A record whose source is COMMUNITY gives no evidence, even with a name.
        assertNull(certifierEvidence(listOf(certifier("X", null).copy(source = VerificationSource.COMMUNITY)), today))
        assertNull(certifierEvidence(null, today))
    }

    @Test
    fun localStandardStoreKeepsTheStandardUnderItsLevel() {
        val values = InMemoryKeyValueStore()
        val store = LocalStandardStore(values)
        assertFalse(store.hasOnboarded())
        assertNull(store.loadStandard())

        val standard = HalalStandard(HalalLevel.HALAL_MEAT_ALCOHOL_SERVED, requireCertifier = true, zabihahOnly = false, tolerateAlcohol = true)
        store.saveStandard(standard)
        store.markOnboarded()
        assertTrue(store.hasOnboarded())
        // A second store over the same values reads the standard back, so it is kept in the
        // key-value store, not in the store object.
        assertEquals(standard, LocalStandardStore(values).loadStandard())

        // An unrecognised level string under the level key makes loadStandard return null rather
        // than a partial standard.
        values.putString("standard_min_halal_level", "very_halal")
        assertNull(store.loadStandard())
    }
}
