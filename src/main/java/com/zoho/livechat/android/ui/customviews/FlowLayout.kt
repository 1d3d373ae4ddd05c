package com.zoho.livechat.android.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/** Lays its children out in rows, left to right, starting a new row where the next one would not fit. */
class FlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private val children get() = (0 until childCount).map { getChildAt(it) }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        children.forEach { measureChild(it, widthMeasureSpec, heightMeasureSpec) }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = place(width - paddingLeft - paddingRight, false) + paddingTop + paddingBottom
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight, true)
    }

    /** Places the children within [maxWidth] (laying them out when [layout] is set); returns the rows' height. */
    private fun place(maxWidth: Int, layout: Boolean): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        children.filter { it.visibility != View.GONE }.forEach {
            if (x > 0 && x + it.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight
                rowHeight = 0
            }
            if (layout) it.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + it.measuredWidth, paddingTop + y + it.measuredHeight)
            x += it.measuredWidth
            rowHeight = max(rowHeight, it.measuredHeight)
        }
        return y + rowHeight
    }
}
