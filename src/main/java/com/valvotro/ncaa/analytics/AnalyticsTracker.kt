/*
 * Sends events and screen views to Firebase Analytics by turning string maps into event
 * parameters. ga4TrackEvent normalizes the event name, replaces null fields with empty strings and
 * passes them to logEvent. ga4TrackScreen adds the screen name and class itself. Both paths use
 * build, which clips each value to its last 100 characters.
 */
package com.valvotro.ncaa.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
import java.util.HashMap

class AnalyticsTracker private constructor(context: Context, trackingId: String) {
    private val firebaseAnalytics: FirebaseAnalytics

    private fun build(builder: ParametersBuilder, params: Map<String, String>) {
        for ((key, value) in params) {
            // A failure on one entry is swallowed, so the remaining entries are still added.
            try {
                var v = value
                val length = v.length
                // keep only the last 100 characters
                if (length >= 100) {
                    // A 130-character value gives start 30 and keeps indices 30 through 129.
                    val start = length - 100
                    v = v.substring(start)
                    // If the kept tail is all whitespace, one more leading character is removed.
                    if (v.isBlank()) {
                        v = v.substring(1)
                    }
                }
                builder.param(key, v)
            } catch (ignored: Exception) {
            }
        }
    }

    fun ga4TrackEvent(event: String, category: String?, label: String?, action: String?) {
        // For example, "Button Click" becomes "button_click".
        var eventName = event.lowercase()
        eventName = eventName.replace(" ", "_")

        var l = label
        if (label != null && label.isBlank()) {
            l = l!!.drop(1)
        }
        // Null category, action or label is sent as an empty string.
        logEvent(
            eventName, mapOf(
                "category" to (category ?: ""),
                "action" to (action ?: ""),
                "label" to (l ?: "")
            )
        )
    }

    fun ga4TrackScreen(screenName: String, params: Map<String, String> = HashMap()) {
        // An empty screen name logs nothing.
        if (screenName.isEmpty()) return
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
            param(FirebaseAnalytics.Param.SCREEN_CLASS, screenName)
            build(this, params)
        }
    }

    fun logEvent(eventName: String, params: Map<String, String>) {
        firebaseAnalytics.logEvent(eventName) {
            build(this, params)
        }
    }

    companion object {
        const val HIT_TYPE = "&t"
        const val PAGE = "&dp"
        const val TITLE = "&dt"
        const val PAGE_VIEW = "pageview"

        /**
         * Returns a new tracker on every call, with the trackingId defaulting to Config.UA_ID.
         */
        fun getInstance(context: Context, trackingId: String = Config.UA_ID): AnalyticsTracker {
            return AnalyticsTracker(context, trackingId)
        }
    }

    init {

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = Firebase.analytics
    }
}
