/*
 * Checks how relativeConfirmation phrases UTC ISO-8601 timestamps built relative to the current
 * clock. It covers the present and the future, one day back, day, month and year spans, and a
 * string that is not a timestamp, which yields null.
 */
package com.melbelix.halalfinder.ui

import com.melbelix.halalfinder.ui.theme.relativeConfirmation
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class ConfirmationRecencyTest {
    /**
     * Formats an instant that is days × 86,400,000 ms plus another 60,000 ms before now, in UTC
     * with a literal ".000Z" suffix. A negative count therefore lands in the future, as
     * daysAgo(-3) does.
     */
    private fun daysAgo(days: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
        .format(Date(System.currentTimeMillis() - days * 86_400_000L - 60_000L))

    @Test
    fun relativeConfirmationPhrases() {
        assertEquals("today", relativeConfirmation(daysAgo(0)))
        assertEquals("today", relativeConfirmation(daysAgo(-3)))
        assertEquals("yesterday", relativeConfirmation(daysAgo(1)))
        assertEquals("29 days ago", relativeConfirmation(daysAgo(29)))
        assertEquals("3 months ago", relativeConfirmation(daysAgo(95)))
        assertEquals("2 years ago", relativeConfirmation(daysAgo(800)))
        assertEquals(null, relativeConfirmation("last Tuesday"))
    }
}
