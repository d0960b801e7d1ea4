/*
 * init creates the three text views and adds them to the FrameLayout. Each one is pinned by layout
 * gravity to the start, centre or end and centred vertically. Their texts come from the styled
 * attributes, and setTitle can later replace the title.
 */
package com.lantetia.temperature.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lantetia.temperature.R

/**
 * Title bar: a back view on the left that goes back by default, the title, and a right view that
 * shows only when the layout gives it a word (app:rightText).
 */
class TitleBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    class TitleBar(val leftView: TextView, val titleView: TextView, val rightView: TextView)

    val titleBar: TitleBar

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout)
        titleBar = TitleBar(
            textView("返回", Gravity.START),
            textView(a.getString(R.styleable.TitleBarLayout_barTitle), Gravity.CENTER).apply { textSize = 18f },
            textView(a.getString(R.styleable.TitleBarLayout_rightText), Gravity.END)
        )
        // Both strings are read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle()
        // Back is pressed only when the context is an Activity; with any other context the tap
        // does nothing.
        titleBar.leftView.setOnClickListener { (context as? Activity)?.onBackPressed() }
        // The view is hidden only here, so text set later does not show it unless its visibility
        // is also changed.
        if (titleBar.rightView.text.isNullOrEmpty()) titleBar.rightView.visibility = View.GONE
    }

    private fun textView(text: String?, gravity: Int) = TextView(context).also {
        it.text = text
        it.setTextColor(Color.BLACK)
        it.setPadding(32, 0, 32, 0)
        it.gravity = Gravity.CENTER_VERTICAL
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity or Gravity.CENTER_VERTICAL))
    }

    fun setTitle(title: String) {
        titleBar.titleView.text = title
    }
}
