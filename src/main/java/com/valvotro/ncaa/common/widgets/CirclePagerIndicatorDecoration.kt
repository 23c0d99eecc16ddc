/*
 * Item decoration that adds a 24dp bottom offset to each item and, after the items are drawn,
 * paints a centred row of 4dp dots 12dp above the view's bottom, one per adapter item.
 */
package com.valvotro.ncaa.common.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws one dot per item under a horizontal carousel; the dot of the first visible item is filled.
 */
class CirclePagerIndicatorDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = dp(parent, 24f).toInt()
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        if (count == 0) return
        val active = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val radius = dp(parent, 4f)
        val step = dp(parent, 16f)
        val y = parent.height - dp(parent, 12f)
        // The row spans step times (count - 1) between the outer centres, so at density 1 with 3
        // items on a 360-pixel-wide view the centres fall at 164, 180 and 196.
        var x = (parent.width - step * (count - 1)) / 2f
        for (i in 0 until count) {
            paint.color = if (i == active) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(x, y, radius, paint)
            x += step
        }
    }

    private fun dp(view: View, value: Float) = value * view.resources.displayMetrics.density
}
