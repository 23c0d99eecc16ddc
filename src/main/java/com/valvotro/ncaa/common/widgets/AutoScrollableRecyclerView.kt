/*
 * Carousel that advances by reposting its advance runnable every 5 seconds; only resumeAutoScroll
 * starts that loop, and detaching from the window stops it.
 */
package com.valvotro.ncaa.common.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A carousel that moves on by one item every few seconds, back to the first after the last.
 */
class AutoScrollableRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val advance = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            val first = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: NO_POSITION
            // With 4 items and item 3 first visible, (3 + 1) % 4 scrolls to 0; a single item or an
            // unknown position skips the scroll but still reposts the timer.
            if (count > 1 && first != NO_POSITION) smoothScrollToPosition((first + 1) % count)
            postDelayed(this, INTERVAL_MS)
        }
    }

    /** (Re)starts the timer, so the carousel moves on again after the current pause. */
    fun resumeAutoScroll() {
        removeCallbacks(advance)
        postDelayed(advance, INTERVAL_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL_MS = 5000L
    }
}
