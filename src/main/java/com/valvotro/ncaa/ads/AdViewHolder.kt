package com.valvotro.ncaa.ads

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valvotro.ncaa.adslib.R
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * The parent must be a RecyclerView, and the layout's root must be a ViewGroup with an
 * AdManagerAdView as a direct child. Otherwise construction throws.
 */
class AdViewHolder @JvmOverloads constructor(parent: ViewGroup, layoutId: Int = R.layout.ad_view)
    : RecyclerView.ViewHolder(makeItemView(parent, layoutId)) {

    private lateinit var adView: AdManagerAdView  // Handle the Ad
    private val parent = parent as RecyclerView   // Cast the parent to RecyclerView
    var adLoaded: Boolean  // Keep track if the add view has already performed a request


    private val scrollListener = object : RecyclerView.OnScrollListener() {      // Scroll listener
        /**
         * onScroll gives us opportunity to resume the Ad
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {   // scroll state changed
            // 0 is RecyclerView.SCROLL_STATE_IDLE, so nothing happens while the list is dragging
            // or settling.
            if (newState != RecyclerView.SCROLL_STATE_IDLE) return  // only act once scrolling has stopped

            // The listener removes itself, so this runs once per attach().
            recyclerView.removeOnScrollListener(this)  // Recycler view -> remove scrollListener
            adView.resume()  // resume the add view

            if (adLoaded) return    // return if adLoaded

            // set the ad height
            val layoutParams = adView.layoutParams  // Layout params
            // Fixes the height at the current laid-out pixel size instead of the layout's own
            // value.
            layoutParams.height = adView.height    // set height

            adView.loadAd(AdManagerAdRequest.Builder().build())  // perform adRequest
            adLoaded = true
        }

    }

    /**
     * attach()
     * kick off this ad's initial loading after the view is attached.
     */
    fun attach() {
        parent.addOnScrollListener(scrollListener)  // Add -> scroll listener
        // Posting waits for the pending layout. An already idle list then loads at once, while a
        // scrolling one waits for the listener.
        parent.post { scrollListener.onScrollStateChanged(parent, parent.scrollState) }       // invokes a Runnable to be executed with the message queue
    }

    /**
     * detach()
     * tell the ad how to handle the detachment
     * - detach
     * - pause the ad
     */
    fun detach() {
        parent.removeOnScrollListener(scrollListener)    // remove scroll listener
        adView.pause()                                   // pause the add view
    }

    /**
     * companion object to contain useful functions
     */
    companion object {
        /**
         * makeItemView()
         * inflates the item view of this holder
         */
        private fun makeItemView(parent: ViewGroup, layoutId: Int): View =
            LayoutInflater
                .from(parent.context)    // inflate the layout
                .inflate(layoutId, parent, false)  // inflate's an XML file into view objects
    }

    /**
     * init
     * will run right after then constructor
     * - initializes the view
     * - finds the ad view
     */
    init {
        // get the adview
        adView = (itemView as ViewGroup)      // cast the view as a view group
            .run {                  // run a function
                // try to find the ad manager ad view and throw and exception when not
                (0 until childCount).firstNotNullOfOrNull {      // returns the first element yielding a non-null value when applied to transformation, or null
                    // Only direct children are searched, and the first match wins.
                    getChildAt(it) as? AdManagerAdView
                }
            } ?: throw Resources.NotFoundException("AdManagerAdView")  // ad view not found throw error
        // Nothing here resets this, so each holder requests at most one ad unless a caller clears
        // it.
        adLoaded = false
    }
}
