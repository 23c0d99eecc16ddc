package com.valvotro.ncaa.common

import i2.b_2
import app.timeago.i_2
import app.timeago.k_2
import app.timeago.l_2
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PrettyTimeUtil {

    private val prettyTime = b_2()

    /**
     * Tries the given pattern, then "MMM dd, yyyy"; if neither parses, the input string is
     * returned unchanged instead of throwing.
     */
    fun format(dateString: String, format: String = "yyyy-MM-dd HH:mm:ss"): String {
        return try {
            val date = toDate(format, dateString)
            prettyTime.c(date).toUpperCase()
        } catch (pe: ParseException) {
            try {
                val date = toDate("MMM dd, yyyy", dateString)
                prettyTime.c(date).toUpperCase()
            } catch (pe: ParseException) {
                dateString
            }
        }
    }

    // Checks the unit of the approximate duration since the given date
    fun isPast24Hours(date: Date): Boolean {
        val unit = prettyTime.b(date).c
        return unit is l2.b_2 || unit is k_2 || unit is i_2 || unit is l_2
    }

    fun toDate(format: String = "yyyy-MM-dd HH:mm:ss", dateString: String): Date? {
        // Locale.US keeps English month names like "Jan" parsing on any device language; a new
        // instance per call avoids sharing the non-thread-safe SimpleDateFormat.
        val dateFormat = SimpleDateFormat(format, Locale.US)
        return dateFormat.parse(dateString)
    }
}
