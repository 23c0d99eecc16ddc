/*
 * Splash screen that, once created, asks the application's app-open ad manager to show an ad and
 * calls launchMainScreen from its completion callback, or calls it at once when the application
 * offers no manager.
 */
package com.valvotro.ncaa.ads.appopenads

import android.os.Bundle
import com.valvotro.ncaa.analytics.AnalyticsActivity

/**
 * Start screen: shows the app-open ad that AdController loads, then launches the main screen.
 */
abstract class SplashActivity : AnalyticsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = (application as? AdController)?.appOpenAdManager
        if (manager == null) launchMainScreen() else manager.showAdIfAvailable(this) { launchMainScreen() }
    }

    /**
     * The splash is done once the main screen starts, so back doesn't return to it.
     */
    open fun launchMainScreen() {
        finish()
    }
}
