/*
 * Checks OpeningHours.statusAt and its label text against WeeklyHours in one named zone. Instants
 * are built from a weekday index and a local time, so each case reads as day d at hh:mm. Periods
 * use API days with Sunday as 0. The expected strings show that the weekday is added only when the
 * next opening falls on another day.
 */
package com.melbelix.halalfinder.data

import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test

class OpeningHoursTest {
    private val zone = "America/Los_Angeles"

    /** 2026-12-20 is a Sunday; [day] counts from it (Sunday = 0), as API days do. */
    private fun at(day: Int, hour: Int, minute: Int = 0) =
        ZonedDateTime.of(2026, 12, 20 + day, hour, minute, 0, 0, ZoneId.of(zone)).toInstant()

    private fun hours(vararg periods: OpeningPeriod) = WeeklyHours(zone, periods.toList())

    @Test
    fun anOvernightPeriodStaysOpenPastMidnight() {
        val friday = hours(OpeningPeriod(5, "18:00", "02:00"))
        // Day 6 at 1:30 is inside the day-5 period from 18:00 to 02:00, which crosses midnight, so
        // it is open until 2 AM.
        assertEquals(OpenStatus.Open("Closes 2 AM"), OpeningHours.statusAt(friday, at(6, 1, 30)))
        assertEquals(OpenStatus.Closed("Opens 6 PM"), OpeningHours.statusAt(friday, at(5, 17)))
        // Day 6 at 3:00 is past that period's end, so the next opening is a week later on day 5
        // and is named by weekday.
        assertEquals(OpenStatus.Closed("Opens Fri 6 PM"), OpeningHours.statusAt(friday, at(6, 3)))
    }

    @Test
    fun aSaturdayNightPeriodWrapsIntoTheWeeksStart() {
        val saturday = hours(OpeningPeriod(6, "20:00", "03:00"))
        // Day 0 at 2:00 belongs to the day-6 night period, so the lookup has to wrap from the end
        // of the week back to its start.
        assertEquals(OpenStatus.Open("Closes 3 AM"), OpeningHours.statusAt(saturday, at(0, 2)))
    }

    @Test
    fun theWeekdayIsNamedOnlyWhenTheNextOpeningIsNotToday() {
        val monday = hours(OpeningPeriod(1, "11:00", "15:00"), OpeningPeriod(3, "11:00", "15:00"))
        assertEquals(OpenStatus.Closed("Opens 11 AM"), OpeningHours.statusAt(monday, at(1, 9)))
        assertEquals(OpenStatus.Closed("Opens Mon 11 AM"), OpeningHours.statusAt(monday, at(0, 22)))
        // A time equal to the closing time of 15:00 counts as closed, and the next opening is two
        // days on.
        assertEquals(OpenStatus.Closed("Opens Wed 11 AM"), OpeningHours.statusAt(monday, at(1, 15)))
    }

    @Test
    fun unknownWithoutHoursOrWithABadTimezone() {
        assertEquals(OpenStatus.Unknown, OpeningHours.statusAt(null, at(1, 12)))
        // An unparseable zone id gives Unknown rather than an exception.
        assertEquals(OpenStatus.Unknown, OpeningHours.statusAt(WeeklyHours("Mars/Olympus", listOf(OpeningPeriod(1, "09:00", "17:00"))), at(1, 12)))
        assertEquals(null, OpeningHours.localApiDay("Mars/Olympus", at(1, 12)))
        // 23:59 on day 0 in the zone is still day 0, so the day is taken in local time, not UTC.
        assertEquals(0, OpeningHours.localApiDay(zone, at(0, 23, 59)))
    }

    @Test
    fun rangeLabelUsesATwelveHourClock() {
        assertEquals("12:30 PM – 2 AM", OpeningHours.rangeLabel(OpeningPeriod(0, "12:30", "02:00")))
        // Midnight reads as 12 AM, and whole hours drop their minutes.
        assertEquals("12 AM – 9:05 AM", OpeningHours.rangeLabel(OpeningPeriod(0, "00:00", "09:05")))
    }
}
