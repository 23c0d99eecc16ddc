/*
 * Starts loading an app-open ad as soon as the Builder builds the manager, then serves one show
 * request. A request that arrives while the ad is loading is parked and answered from the load
 * callback, with the ad on success or with onComplete alone on failure. Each loaded ad is shown at
 * most once.
 */
package com.valvotro.ncaa.ads.appopenads

import android.app.Activity
import android.app.Application
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Loads the app-open ad at start and shows it once, when a screen asks for it.
 */
class AppOpenAdManager private constructor(private val application: Application, private val adUnitId: String) {

    private var appOpenAd: AppOpenAd? = null
    /**
     * One slot only: a second request made while loading replaces the first.
     */
    private var pending: Pair<Activity, () -> Unit>? = null
    var isLoading = false
        private set

    private fun loadAd() {
        isLoading = true
        AppOpenAd.load(application, adUnitId, AdManagerAdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                isLoading = false
                appOpenAd = ad
                // The slot is cleared before the call, so showAdIfAvailable finds the loaded ad
                // instead of parking the request again.
                pending?.let { (activity, onComplete) -> pending = null; showAdIfAvailable(activity, onComplete) }
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                isLoading = false
                // A failed load still calls onComplete, so the waiting screen carries on without
                // an ad.
                pending?.let { (_, onComplete) -> pending = null; onComplete() }
            }
        })
    }

    /**
     * Shows the loaded ad, then calls onComplete; while the ad still loads, waits for it.
     */
    fun showAdIfAvailable(activity: Activity, onComplete: () -> Unit) {
        val ad = appOpenAd
        when {
            // The ad is cleared before show so it cannot be shown twice; onComplete runs right
            // after show is called, not when the ad is closed.
            ad != null -> { appOpenAd = null; ad.show(activity); onComplete() }
            isLoading -> pending = activity to onComplete
            else -> onComplete()
        }
    }

    class Builder(private val application: Application, private val adUnitId: String) {
        /**
         * Loading starts as soon as the manager is built, so a later show request may find the ad
         * ready or still loading.
         */
        fun build() = AppOpenAdManager(application, adUnitId).apply { loadAd() }
    }
}
