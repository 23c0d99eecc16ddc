/*
 * Checks AnalyticsTracker's event and screen-view calls by reading what reached FirebaseAnalytics.
 * Its logged() list keeps each (name, Bundle) pair in the order it was sent.
 */
package com.valvotro.ncaa.analytics

import org.robolectric.RuntimeEnvironment
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    private val tracker = AnalyticsTracker.getInstance(RuntimeEnvironment.getApplication())

    private fun last() = FirebaseAnalytics.getInstance().logged().last()

    @Test
    fun eventNameIsNormalisedAndLongValuesKeepTheirTail() {
        tracker.ga4TrackEvent("Game Start", "Video", "x".repeat(50) + "y".repeat(100), null)
        val (name, params) = last().let { it.first to it.second }
        // The name is lower-cased and its space becomes an underscore. Of the 150-character label
        // only the last 100 characters survive.
        assertEquals("game_start", name)
        assertEquals("y".repeat(100), params.getString("label"))
        // The action parameter is stored as an empty string, not left out.
        assertEquals("", params.getString("action"))

        tracker.ga4TrackEvent("Share", "News", "", null)
        assertEquals("", last().second.getString("label"))
    }

    @Test
    fun screenViewNamesTheScreenAsItsClass() {
        tracker.ga4TrackScreen("News", mapOf("tab" to "0"))
        val (name, params) = last().let { it.first to it.second }
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, name)
        assertEquals("News", params.getString(FirebaseAnalytics.Param.SCREEN_CLASS))
        // Each entry of the map passed to ga4TrackScreen becomes a string parameter of the same
        // screen_view event.
        assertEquals("0", params.getString("tab"))
    }
}
