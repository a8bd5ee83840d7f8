/*
 * Shows a bottom-anchored popup inflated from view_dialog_offline over an activity and dims the
 * whole window to 0.3 alpha while it is visible. The popup is built once in init, and showDialog
 * dims the window and displays it. The dismiss listener restores full alpha however the popup
 * closes, whether through tv_agree or an outside touch.
 */
package com.talderex.radio.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.talderex.radio.R

open class OfflineDialog(private val context: Activity) {

    private lateinit var descPop: PopupWindow
    private lateinit var descView: View

    private val alphaShow = 0.3f
    private val alphaDismiss = 1.0f


    init {
        initDesc()
    }

    private fun initDesc() {
        descPop = PopupWindow(context)
        descPop.isClippingEnabled = false
        descView = View.inflate(context, R.layout.view_dialog_offline, null)
        descPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        descPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        descPop.contentView = descView
        // A zero alpha byte makes the backdrop fully transparent, so only the inflated layout
        // shows.
        descPop.setBackgroundDrawable(ColorDrawable(0x00ffffff))
        descPop.isOutsideTouchable = true
        descPop.isTouchable = true
        descPop.isFocusable = true
        descPop.animationStyle = R.style.pop_animation

        descView.findViewById<TextView>(R.id.tv_agree)!!.setOnClickListener {
            dismissDialog()
        }

        descPop.setOnDismissListener {
            bgAlpha(alphaDismiss)
        }
    }


    fun showDialog() {
        // Keeps a repeated call from dimming and showing an already open popup again.
        if (descPop.isShowing) {
            return
        }
        bgAlpha(alphaShow)
        val parent = context.findViewById<View>(android.R.id.content)!!
        // The y offset is the gap between the bottoms of the decor view and the content, e.g. 2340
        // - 2214 = 126 px, so the popup sits above that strip.
        descPop.showAtLocation(parent, Gravity.BOTTOM, 0, context.window.decorView.bottom - parent.bottom)
    }

    private fun dismissDialog() {
        if (!descPop.isShowing) {
            return
        }
        descPop.dismiss()
    }

    private fun bgAlpha(alpha:Float) {
        val window = context.window
        val lp = window.attributes
        lp.alpha = alpha
        window.attributes = lp
    }
}
