/*
 * Draws a row of short line segments under a RecyclerView, one per adapter item, and highlights
 * the segment of the first visible item. getItemOffsets reserves a strip at the bottom of each
 * child. onDrawOver centers the row in the parent's bottom strip and paints every segment in the
 * inactive color. It then derives scroll progress from the first visible child's left edge and
 * hands it to drawHighlights, which paints over the segments in the active color. Both passes
 * share mPaint and switch its color, so the inactive pass must run first.
 */
package com.lormedor.common.talsalia.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinePagerIndicatorDecoration(var colorActive: Int, var colorInactive: Int) : RecyclerView.ItemDecoration() {

    /**
     * The strip height in pixels. It is used both as the bottom offset of each child and to find
     * the row's vertical center.
     */
    private val mIndicatorHeight = (DP * 16).toInt()
    private val mIndicatorItemLength = DP * 16
    private val mIndicatorItemPadding = DP * 4
    private val mInterpolator = AccelerateDecelerateInterpolator()
    private val mPaint = Paint().apply {
        strokeCap = Paint.Cap.ROUND
        strokeWidth = DP * 2
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * At progress 0 this fills the active segment. Otherwise it trims the segment's start by
     * progress times the length and grows the next segment by the same amount. For example, at
     * 0.25 the current segment keeps its last 12dp and the next gains its first 4dp, so the active
     * length always totals one segment.
     */
    private fun drawHighlights(c: Canvas, startX: Float, posY: Float, highlightPosition: Int, progress: Float, itemCount: Int) {
        mPaint.color = colorActive
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding

        if (progress == 0f) {
            val highlightStart = startX + itemWidth * highlightPosition
            c.drawLine(highlightStart, posY, (highlightStart + mIndicatorItemLength), posY, mPaint)
        } else {
            val highlightStart = startX + itemWidth * highlightPosition
            val partialLength = mIndicatorItemLength * progress
            c.drawLine(highlightStart + partialLength, posY, (highlightStart + mIndicatorItemLength), posY, mPaint)
            // The last item has no next segment to grow into, so only its trimmed part is drawn.
            if (highlightPosition < itemCount - 1) {
                val nextHighlightStart = highlightStart + itemWidth
                c.drawLine(nextHighlightStart, posY, nextHighlightStart + partialLength, posY, mPaint)
            }
        }
    }

    private fun drawInactiveIndicators(c: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        mPaint.color = colorInactive
        // Width of item indicator including padding.
        val itemWidth = mIndicatorItemLength + mIndicatorItemPadding
        var start = indicatorStartX
        for (i in 0 until itemCount) {
            // Draw the line for every item.
            c.drawLine(start, indicatorPosY, (start + mIndicatorItemLength), indicatorPosY, mPaint)
            start += itemWidth
        }
    }

    /**
     * Every child gets this bottom inset, not only the last one, so the strip sits below each
     * page.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = mIndicatorHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount ?: 0

        // Center horizontally, calculate width and subtract half from center.
        val totalLength = mIndicatorItemLength * itemCount
        // The max keeps the gap count at 0 rather than -1 when the adapter is empty or absent.
        val paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding
        val indicatorTotalWidth = totalLength + paddingBetweenItems
        // Example: with a density of 3, a 1080px parent and 3 items, the row is 144 + 24 = 168px
        // wide and starts at x 456.
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2f

        // Center vertically in the allotted space.
        val indicatorPosY = parent.height - mIndicatorHeight / 2f
        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // Find active page (which should be highlighted).
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val activePosition = layoutManager.findFirstVisibleItemPosition()
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }

        // Find offset of active page (if the user is scrolling).
        val activeChild = layoutManager.findViewByPosition(activePosition)
        val left = activeChild?.left ?: 0
        val width = activeChild?.width ?: 0

        // Progress is as follows:  left == 0 -> 0f
        //                         left == -width -> 1f
        //                         left == width -> -1f
        val progress = -left.toFloat() / width
        // Easing makes the highlight move slowly at both ends of the swipe and faster in the
        // middle.
        val dirProgress = mInterpolator.getInterpolation(progress)
        drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, dirProgress, itemCount)
    }

    companion object {
        /**
         * The density comes from the system display metrics, so every decoration shares one
         * density value.
         */
        private val DP = Resources.getSystem().getDisplayMetrics().density
    }
}
