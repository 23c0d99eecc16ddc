package com.valvotro.ncaa.common

import android.annotation.SuppressLint
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.valvotro.ncaa.analytics.AnalyticsActivity

/**
 * A full-screen activity that shows and hides the system UI (i.e.
 * status bar and navigation/system bar) and the action bar.
 */
abstract class FullscreenActivity: AnalyticsActivity() {

    /**
     * Set to true by [show] and to false by [hide].
     */
    private var isFullscreen = false
    /**
     * With no argument the Handler binds to the looper of the thread that creates the activity, so
     * every runnable posted here runs on that thread.
     */
    private val hideHandler = Handler()

    /**
     * View whose system UI visibility is switched by [show] and [hide]
     */
    var fullscreenContent: View? = null

    /**
     * Hides the action bar and schedules the removal of the status and
     * navigation bar after a short delay.
     */
    open fun hide()
    {
        // Hide UI first
        supportActionBar?.hide()
        isFullscreen = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        hideHandler.removeCallbacks(showPart2Runnable)
        // Drops a pending action-bar show first, so it cannot reappear after this hide has
        // started.
        hideHandler.postDelayed(hidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Delayed removal of status and navigation bar
     */
    @SuppressLint("InlinedApi")
    private val hidePart2Runnable = Runnable {

        // Delayed removal of status and navigation bar
        fullscreenContent?.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        )
    }

    /**
     * Runnable to be executed for showing the action bar
     */
    private val showPart2Runnable = Runnable {

        // Delayed display of UI elements
        supportActionBar?.show()
    }

    /**
     * Every ACTION_DOWN restarts the 3000 ms auto-hide countdown. Returning false leaves the event
     * to the view's own handling, and ACTION_UP still reports a click through performClick.
     */
    private val delayHideTouchListener = View.OnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_UP -> view.performClick()
            MotionEvent.ACTION_DOWN -> {
                if (AUTO_HIDE)
                    delayedHide(AUTO_HIDE_DELAY_MILLIS)
            }
        }
        false
    }

    /**
     * Schedules a call to hide() in [delayMillis] milliseconds, canceling any
     * previously scheduled calls.
     */
    fun delayedHide(delayMillis: Int) {
        // Removing first means only the latest request counts, so repeated touches keep pushing
        // the hide back.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, delayMillis.toLong())
    }

    /**
     * Runnable used to hide the UI after a delay
     */
    private val hideRunnable = Runnable { hide() }

    /**
     * Shows the status and navigation bar and schedules the display of the
     * action bar after a short delay.
     */
    fun show()
    {
        // Show the system bar
        fullscreenContent?.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        )
        isFullscreen = true

        // Schedule a runnable to display UI elements after a delay
        hideHandler.removeCallbacks(hidePart2Runnable)
        // Cancels a pending system-bar removal, so the bars are not hidden again 300 ms after
        // being shown.
        hideHandler.postDelayed(showPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Toggles the fullscreen mode.
     */
    fun toggle() {
        // Decides from the flag set by show and hide, not from the view's current system UI flags.
        if (isFullscreen)
            hide()
        else
            show()
    }

    companion object {
        /**
         * Delay between the action bar update and the change of the
         * status and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300

        /**
         * Whether a touch schedules hiding the UI.
         */
        private const val AUTO_HIDE = true

        /**
         * If [AUTO_HIDE] is set, the number of milliseconds to
         * wait after user interaction before hiding the system UI.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3000
    }
}
