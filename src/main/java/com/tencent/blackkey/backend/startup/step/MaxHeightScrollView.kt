/*
 * Caps a ScrollView's height at a pixel limit taken from the MaxHeightScrollView styleable,
 * defaulting to 133dp, and changeable later through setMaxHeight.
 */
package com.tencent.blackkey.backend.startup.step

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView
import com.talderex.radio.R
import com.tencent.blackkey.frontend.utils.ScreenUtils

class MaxHeightScrollView : ScrollView {
    private var maxHeight = 0

    constructor(context: Context) : this(context, null, android.R.attr.scrollViewStyle)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.scrollViewStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        // Reads the first styleable attribute; when it is unset, the 133dp default is converted to
        // pixels and truncated to an Int.
        maxHeight = arr.getDimensionPixelSize(0, ScreenUtils.dp2px(133f).toInt())
        // Returns the pooled TypedArray once the value is read.
        arr.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The parent's height spec is combined with maxHeight, so the view is as tall as its
        // content up to the smaller of maxHeight and the parent's limit.
        val parentMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val parentSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val cap = if (parentMode == View.MeasureSpec.UNSPECIFIED) maxHeight else minOf(maxHeight, parentSize)
        // An EXACTLY parent stays EXACTLY, so the view takes the full cap; for example, a parent
        // AT_MOST 500 with maxHeight 300 gives AT_MOST 300.
        val mode = if (parentMode == View.MeasureSpec.EXACTLY) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST
        val heightSpec = View.MeasureSpec.makeMeasureSpec(cap, mode)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

    fun getMaxHeight(): Int {
        return maxHeight
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        // Re-measures so onMeasure applies the new cap.
        requestLayout()
    }
}
