package com.tencent.blackkey.extensions.view

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * Measures the soft keyboard: an invisible, zero-width window over the activity that the keyboard
 * resizes. Whenever its visible height shrinks the listener hears the keyboard's height, and when
 * it grows back, that the keyboard went away. It is shown once the anchor is laid out.
 */
class KeyboardPopWindow(private val activity: Activity, private val anchor: View) : PopupWindow(activity) {
    interface Listener {
        fun onKeyboardHeight(height: Int)

        fun onKeyboardDismiss()
    }

    private var listener: Listener? = null
    private var keyboardHeight = 0
    private val content = View(activity)

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect()
        content.getWindowVisibleDisplayFrame(frame)
        val height = activity.window.decorView.height - frame.bottom
        if (height > 0 && height != keyboardHeight) {
            keyboardHeight = height
            listener?.onKeyboardHeight(height)
        } else if (height <= 0 && keyboardHeight > 0) {
            keyboardHeight = 0
            listener?.onKeyboardDismiss()
        }
    }

    init {
        contentView = content
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        anchor.post {
            if (!isShowing && anchor.windowToken != null && !activity.isFinishing) {
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun dismiss() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.dismiss()
    }
}
