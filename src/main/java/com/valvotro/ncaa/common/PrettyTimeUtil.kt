/*
 * Converts timestamp strings into uppercase relative-time phrases with one shared PrettyTime
 * instance, and returns the raw string when parsing fails.
 */
package com.valvotro.ncaa.common

import org.ocpsoft.prettytime.PrettyTime
import org.ocpsoft.prettytime.units.Day
import org.ocpsoft.prettytime.units.Month
import org.ocpsoft.prettytime.units.Week
import org.ocpsoft.prettytime.units.Year
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PrettyTimeUtil {

    private val prettyTime = PrettyTime()

    fun format(dateString: String, format: String = "yyyy-MM-dd HH:mm:ss"): String {
        // Tries the given pattern, then a month-name pattern, and otherwise returns the input
        // unchanged.
        val date = toDate(format, dateString) ?: toDate("MMM dd, yyyy", dateString) ?: return dateString
        return prettyTime.format(date).uppercase()
    }

    // Checks the unit of the approximate duration since the given date
    fun isPast24Hours(date: Date): Boolean {
        val unit = prettyTime.approximateDuration(date).unit
        // Units shorter than a day give false, so the cutoff follows PrettyTime's approximated
        // unit.
        return unit is Day || unit is Week || unit is Month || unit is Year
    }

    /**
     * Null when the string doesn't parse with the pattern.
     */
    fun toDate(format: String = "yyyy-MM-dd HH:mm:ss", dateString: String): Date? {
        val dateFormat = SimpleDateFormat(format, Locale.US)
        // Parsing with a ParsePosition returns null on failure instead of throwing, and ignores
        // trailing characters.
        return dateFormat.parse(dateString, ParsePosition(0))
    }
}
