/*
 * Shows an HTML description as the only child of this vertical LinearLayout, inside a web view
 * whose ad slot uses the given unit and size. Each displayWithAds call replaces the previous
 * content.
 */
package com.valvotro.ncaa.ads.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout


class DescriptionView : LinearLayout {
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.VERTICAL
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = LinearLayout.VERTICAL
    }

    fun displayWithAds(
        context: Context,
        description: String,
        adUnit: String,
        adSize: String,
    ) {
        removeAllViews()

        PubAdWebView(context).also {
            // Must run before loadData, because loadData reads the ad unit and size when it fills
            // the page template.
            it.setAdSetting(adUnit, adSize)
            it.loadData(description, "text/html", "UTF-8")
        }.let {
            addView(it)
        }
    }
}
