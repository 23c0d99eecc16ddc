/*
 * Checks PrettyTimeUtil's relative-time labels, its 24-hour cut-off, and what it does with text it
 * cannot parse. Each stamp is built from the current clock, so the expected labels hold whenever
 * the test runs.
 */
package com.valvotro.ncaa.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PrettyTimeUtilTest {
    /**
     * An hour is 3,600,000 ms, so hoursAgo(2) is 7,200,000 ms before now.
     */
    private fun hoursAgo(hours: Long) = Date(System.currentTimeMillis() - hours * 3_600_000)

    @Test
    fun recentDatesReadAsTheListsShowThem() {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(hoursAgo(2))
        assertEquals("2 HOURS AGO", PrettyTimeUtil.format(stamp))
        assertFalse(PrettyTimeUtil.isPast24Hours(PrettyTimeUtil.toDate(dateString = stamp)!!))
        assertTrue(PrettyTimeUtil.isPast24Hours(hoursAgo(72)))
    }

    @Test
    fun otherPatternFallsBackAndBadDatesStayAsGiven() {
        // This pattern drops the time of day. A stamp from 72 hours ago parses to midnight of that
        // day, 72 to 96 hours back, which reads as 3 or 4 days.
        val stamp = SimpleDateFormat("MMM dd, yyyy", Locale.US).format(hoursAgo(72))
        assertTrue(PrettyTimeUtil.format(stamp).matches(Regex("[34] DAYS AGO")))
        assertEquals("yesterday-ish", PrettyTimeUtil.format("yesterday-ish"))
        assertNull(PrettyTimeUtil.toDate(dateString = "yesterday-ish"))
    }
}
