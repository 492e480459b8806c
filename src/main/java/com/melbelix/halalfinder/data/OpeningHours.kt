package com.melbelix.halalfinder.data

import java.time.Instant
import java.time.ZoneId

/**
 * Decides — on-device, from the device clock and the venue's own timezone — whether a host is
 * open right now, and when it opens next.
 *
 * The venue's timezone is read from [WeeklyHours.timezone].
 */
object OpeningHours {

    private const val MINUTES_PER_DAY = 24 * 60
    private const val MINUTES_PER_WEEK = 7 * MINUTES_PER_DAY

    /**
     * API day numbers are Sunday-based, lining up `java.time.DayOfWeek` via `% 7` (Sunday → 0,
     * Monday → 1 … Saturday → 6). Index 0 is Sunday.
     */
    private val WEEKDAY_ABBREVIATIONS = listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")

    /** A period lifted onto the week line so containment and "next opening" are plain arithmetic. */
    private data class Span(
        val start: Int,
        val end: Int,
        val openClock: Int,
        val closeClock: Int,
        val day: Int,
    )

    /**
     * The status at [instant] for a venue with [hours], read in the venue's own timezone.
     *
     * Returns [OpenStatus.Unknown] when there are no hours or the timezone id can't be resolved.
     *
     * An overnight period (e.g. 17:00–02:00) wraps past midnight into the next calendar day; here
     * it is a single span running past the day boundary, so a late-night stay open is reported
     * correctly.
     */
    fun statusAt(hours: WeeklyHours?, instant: Instant): OpenStatus {
        if (hours == null || hours.periods.isEmpty()) return OpenStatus.Unknown
        // ZoneId.of throws on an unknown or malformed id. That failure becomes Unknown instead of
        // propagating.
        val zone = runCatching { ZoneId.of(hours.timezone) }.getOrNull()
            ?: return OpenStatus.Unknown

        val local = instant.atZone(zone)
        // Sunday-based API day numbers (Sunday = 0 … Saturday = 6) via Int % Int, which truncates
        // toward zero and is exact for this non-negative range. `floorMod` is reserved for the
        // minute-of-week values below, which CAN be negative.
        val apiDay = local.dayOfWeek.value % 7
        // Seconds are dropped, so a window closing at 02:00 counts as open throughout 01:59.
        val minuteOfDay = local.hour * 60 + local.minute
        // Example: Monday 09:30 gives 1 × 1440 + 570 = 2010. The value ranges over 0 until 10080.
        val minuteOfWeek = apiDay * MINUTES_PER_DAY + minuteOfDay

        val spans = hours.periods.map(::toSpan)

        // The open check must come first. A span starting exactly now is contained, and would also
        // score zero below.
        spans.firstOrNull { contains(it, minuteOfWeek) }?.let { open ->
            return OpenStatus.Open("Closes ${formatClock(open.closeClock)}")
        }

        // A tie keeps the earliest period in the list. Null is unreachable here because the empty
        // case returned above.
        val next = spans.minByOrNull { minutesUntilStart(it, minuteOfWeek) }
            ?: return OpenStatus.Unknown
        return OpenStatus.Closed(nextOpenLabel(next, minuteOfWeek, minuteOfDay))
    }

    /**
     * Pure presentation for one period: `"12 PM – 2 AM"`. 12-hour clock without a leading
     * zero, the two times joined by an en dash.
     */
    fun rangeLabel(period: OpeningPeriod): String =
        "${formatClock(parseClock(period.open))} – ${formatClock(parseClock(period.close))}"

    /**
     * The venue-local Sunday-based weekday (Sunday = 0 … Saturday = 6) for [instant], or null for
     * an unresolvable timezone.
     */
    fun localApiDay(timezone: String, instant: Instant): Int? {
        val zone = runCatching { ZoneId.of(timezone) }.getOrNull() ?: return null
        return instant.atZone(zone).dayOfWeek.value % 7
    }

    /**
     * Lifts a period onto the week line; a period whose close is not after its open runs into the
     * next day.
     */
    private fun toSpan(p: OpeningPeriod): Span {
        val open = parseClock(p.open)
        val close = parseClock(p.close)
        val start = p.day * MINUTES_PER_DAY + open
        // A close equal to open gives a full 24-hour span. For 17:00–02:00: 1440 − 1020 + 120 =
        // 540 minutes.
        val length = if (close > open) close - open else MINUTES_PER_DAY - open + close
        // The end may pass MINUTES_PER_WEEK for a Saturday overnight period. contains wraps for
        // that case.
        return Span(start, start + length, open, close, p.day)
    }

    /**
     * Whether [minuteOfWeek] falls inside [span], treating the week as circular so a period that
     * crosses the week boundary (Saturday overnight into week start) still matches in its tail.
     */
    private fun contains(span: Span, minuteOfWeek: Int): Boolean =
        (span.start <= minuteOfWeek && minuteOfWeek < span.end) ||
            (span.start <= minuteOfWeek + MINUTES_PER_WEEK &&
                minuteOfWeek + MINUTES_PER_WEEK < span.end)

    /** Minutes until [span] next starts, measured forward and wrapping around the week. */
    private fun minutesUntilStart(span: Span, minuteOfWeek: Int): Int =
        Math.floorMod(span.start - minuteOfWeek, MINUTES_PER_WEEK)

    /**
     * The closed-state label: `"Opens 5 PM"` when the next window starts later today, otherwise
     * `"Opens Mon 5 PM"` so the weekday is only named when it's actually needed.
     */
    private fun nextOpenLabel(span: Span, minuteOfWeek: Int, minuteOfDay: Int): String {
        val minutesUntil = minutesUntilStart(span, minuteOfWeek)
        // Compares against the minutes left in today. At 22:00 only 120 remain, so a start 180
        // minutes away is named with its weekday.
        val opensToday = minutesUntil < MINUTES_PER_DAY - minuteOfDay
        val clock = formatClock(span.openClock)
        return if (opensToday) "Opens $clock" else "Opens ${WEEKDAY_ABBREVIATIONS[span.day]} $clock"
    }

    /** Parses a 24-hour `"HH:MM"` clock into minutes past midnight. */
    private fun parseClock(value: String): Int {
        val parts = value.split(":")
        val hour = parts[0].toInt()
        // A value without minutes, such as "17", reads as 17:00 = 1020.
        val minute = parts.getOrNull(1)?.toInt() ?: 0
        return hour * 60 + minute
    }

    /** Formats minutes-past-midnight as a 12-hour clock: `1020` → `"5 PM"`, `750` → `"12:30 PM"`. */
    private fun formatClock(minutesOfDay: Int): String {
        // Folds values outside one day back into 0 until 1440. Examples are a span end past
        // midnight or a negative input.
        val total = Math.floorMod(minutesOfDay, MINUTES_PER_DAY)
        val hour24 = total / 60
        val minute = total % 60
        val meridiem = if (hour24 < 12) "AM" else "PM"
        // Hour 0 becomes 12 AM and hour 12 becomes 12 PM.
        val hour12 = if (hour24 % 12 == 0) 12 else hour24 % 12
        return if (minute == 0) {
            "$hour12 $meridiem"
        } else {
            "$hour12:${minute.toString().padStart(2, '0')} $meridiem"
        }
    }
}
