/*
 * onMeasure sizes the first child to the row's width and the others to their natural width, and
 * onLayout places them side by side from x = 0, so the menu begins just past the visible edge.
 * Showing the menu means scrolling the row itself by the menu's total width. The down and last x
 * positions are recorded in onInterceptTouchEvent, so they are set even when a child takes the
 * press.
 */
package com.lantetia.temperature.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A row whose first child fills the width while the others (the menu) wait off-screen to the
 * right; a drag to the left or smoothExpand() shows the menu, smoothClose() hides it.
 */
class SwipeMenuLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var swipeEnable = true
    private var downX = 0f
    private var lastX = 0f
    /**
     * This is computed from the measured sizes: menu children 120 and 150 px wide give 270.
     */
    private val menuWidth get() = (1 until childCount).sumOf { getChildAt(it).measuredWidth }

    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
    }

    fun smoothExpand() = scrollTo(menuWidth, 0)

    fun smoothClose() = scrollTo(0, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val spec = if (i == 0) widthMeasureSpec else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            child.measure(spec, heightMeasureSpec)
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
        val exact = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        // The menu children are measured again at the row's final height, so each one fills the
        // row top to bottom.
        for (i in 1 until childCount) getChildAt(i).let { it.measure(MeasureSpec.makeMeasureSpec(it.measuredWidth, MeasureSpec.EXACTLY), exact) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            left += child.measuredWidth
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) { downX = ev.x; lastX = ev.x }
        // A press turns into a swipe only after more than 20 px of horizontal travel from the down
        // point; shorter moves leave clicks to the children.
        return swipeEnable && ev.action == MotionEvent.ACTION_MOVE && abs(ev.x - downX) > 20
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // Dragging left makes lastX − x positive, which opens the menu further. For
                // example, scrollX 100 with a 40 px drag to the left gives 140, clamped between 0
                // and menuWidth.
                scrollTo((scrollX + (lastX - ev.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = ev.x
            }
            // On release, the row snaps open if scrolled past half the menu and shut otherwise:
            // with a 270 px menu, 140 opens and 135 closes.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (scrollX > menuWidth / 2) smoothExpand() else smoothClose()
        }
        return true
    }
}
