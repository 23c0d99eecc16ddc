/*
 * Shows a WebView's full-screen custom view over the whole activity. onShowCustomView unlocks
 * orientation and attaches the given view at full size to the content container found above root.
 * onHideCustomView detaches that view and returns to portrait. customView holds the shown view
 * between the two calls, so a hide only removes something after a show. With a null activity,
 * orientation is left alone and no video poster is supplied. With a null root, nothing is
 * attached.
 */
package com.valvotro.ncaa.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

class FullscreenWebChromeClient(private val root: ViewGroup?, private val activity: Activity? = null): WebChromeClient() {

    private var customView: View? = null

    override fun getDefaultVideoPoster(): Bitmap? {
        return if(activity == null)
            null
        else
        {
            BitmapFactory.decodeResource(
                    activity.applicationContext.resources,
                    R.drawable.ncaa_default_placeholder
            )
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onHideCustomView() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        (customView?.parent as? ViewGroup)?.removeView(customView)
        customView = null
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        customView = view
        root?.let {
            root.run {
                var myRoot = this

                // Walk up to the activity's content view
                while(myRoot.id != android.R.id.content)
                    myRoot = myRoot.parent as ViewGroup

                myRoot.addView(
                        view,
                        FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                        )
                )
            }
        }
    }
}
