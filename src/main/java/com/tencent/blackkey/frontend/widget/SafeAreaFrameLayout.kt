/*
 * Adds system inset space to a FrameLayout's padding once, at construction. Two styleable
 * booleans, both defaulting to true, decide whether the top and bottom insets read from
 * InsetsStore are added.
 */
package com.tencent.blackkey.frontend.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.talderex.radio.R
import com.tencent.blackkey.app.core.insets.InsetsStore

class SafeAreaFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val applyTopInset: Boolean
    private val applyBottomInset: Boolean

    init {
        // The styled attributes are recycled below once both flags are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.safe_area_frame_layout)

        applyTopInset = typedArray.getBoolean(R.styleable.safe_area_frame_layout_applyTopInset, true)
        applyBottomInset = typedArray.getBoolean(R.styleable.safe_area_frame_layout_applyBottomInset, true)

        // A false flag gives an inset of 0, so that side keeps only its declared padding.
        val topInset: Int = if (applyTopInset) {
            InsetsStore.instance.topInset()
        } else {
            0
        }

        val bottomInset: Int = if (applyBottomInset) {
            InsetsStore.instance.bottomInset()
        } else {
            0
        }

        typedArray.recycle()

        // Insets add to the existing padding: a paddingTop of 8 with a top inset of 24 gives 32,
        // and left and right are unchanged.
        setPadding(paddingLeft, paddingTop + topInset, paddingRight, paddingBottom + bottomInset)
    }
}
