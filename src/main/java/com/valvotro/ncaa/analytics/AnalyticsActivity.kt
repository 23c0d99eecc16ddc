/*
 * Base toolbar activity that makes each subclass name its screen and creates an analytics tracker
 * in onCreate.
 */
package com.valvotro.ncaa.analytics

import android.os.Bundle
import app.ToolbarHostActivity

abstract class AnalyticsActivity : ToolbarHostActivity() {
    abstract val screenName: String
    /**
     * Stays null until onCreate runs, so subclasses should read it only after super.onCreate.
     */
    var mobileTracker: AnalyticsTracker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mobileTracker = AnalyticsTracker.getInstance(this)
    }

}
