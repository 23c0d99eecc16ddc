package com.valvotro.ncaa.ads.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.valvotro.ncaa.adslib.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * Hosts Ad Manager ads. Each load call inflates a fresh banner layout and adds it to this frame
 * only after an ad arrives.
 */
class AdManagerFrameLayout : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)    

    fun loadBanner(
        context: Context,
        adUnitId: String,
        parent: ViewGroup?,
        header: View? = null
    ): View {
        // Inflated against parent only for its layout params, not attached. It joins this frame in
        // onAdLoaded, so a failed load leaves nothing on screen.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_adbanner, parent, false)

        val adHeader = view.findViewById<ViewGroup>(R.id.ads_extra_header)
        val adFooter = view.findViewById<ViewGroup>(R.id.ads_extra_footer)

        val adView = AdManagerAdView(context).also {
            // The header container must sit in a LinearLayout for the cast below. Header must have
            // no parent yet, or addView throws. The margin of 10 is in pixels.
            header?.let { header ->
                adHeader.addView(header)
                (adHeader.layoutParams as LinearLayout.LayoutParams).bottomMargin = 10
            }
            // The ad view goes in the footer, below any header.
            adFooter.addView(it)
        }

        adView.setAdSizes(AdSize.MEDIUM_RECTANGLE)
        adView.adUnitId = adUnitId
        // Create an Ad Request.
        val adRequest = AdManagerAdRequest.Builder().build()

        // Start loading the ad here.
        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            // Adding here keeps the slot empty until an ad loads. Each call adds one more layout
            // to this frame.
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                addView(view)
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        }
        // Returns the ad view itself, not the inflated layout that holds it.
        return adView
    }

    /**
     * Same flow as loadBanner; only the ad size differs.
     */
    fun loadLeaderboard(
        context: Context,
        adUnitId: String,
        parent: ViewGroup,
        header: View? = null
    ): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_adbanner, parent, false)

        val adHeader = view.findViewById<ViewGroup>(R.id.ads_extra_header)
        val adFooter = view.findViewById<ViewGroup>(R.id.ads_extra_footer)

        val adView = AdManagerAdView(context).also {
            header?.let { header ->
                adHeader.addView(header)
                (adHeader.layoutParams as LinearLayout.LayoutParams).bottomMargin = 10
            }
            adFooter.addView(it)
        }

        adView.setAdSizes(AdSize.LEADERBOARD)
        adView.adUnitId = adUnitId
        // Create an Ad Request.
        val adRequest = AdManagerAdRequest.Builder().build()

        // Start loading the ad here.
        adView.loadAd(adRequest)

        adView.adListener = object : AdListener() {
            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                addView(view)
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        }
        return adView
    }

}
