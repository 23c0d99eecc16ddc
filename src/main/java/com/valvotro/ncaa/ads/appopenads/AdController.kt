/*
 * Starts the Google Mobile Ads SDK when the application is created and builds an app open ad
 * manager for a fixed ad unit, exposing it alongside a banner unit id.
 */
package com.valvotro.ncaa.ads.appopenads

import android.app.Application
import com.google.android.gms.ads.MobileAds

open class AdController : Application()  {

    /**
     * Stays null until onCreate runs, and only this class can set it.
     */
    var appOpenAdManager : AppOpenAdManager? = null
        private set

    override fun onCreate() {
        super.onCreate()

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this) {}
        appOpenAdManager = AppOpenAdManager.Builder(this, AD_UNIT_ID).build()


    }

    companion object {
        /** App open ad unit.
         */
        private const val AD_UNIT_ID = "/NETWORK_CODE/APP_OPEN_AD_UNIT_ID"

        val bannerUnitId : String
            get() = "/NETWORK_CODE/BANNER_AD_UNIT_ID"

    }
}
