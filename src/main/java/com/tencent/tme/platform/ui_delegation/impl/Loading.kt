/*
 * Provides a borderless, centred loading dialog with an optional message that reports cancellation
 * to its creator.
 */
package com.tencent.tme.platform.ui_delegation.impl

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView

class Loading {

    /**
     * Cancelable is true and the listener calls onCancel; a null onCancel makes cancelling a
     * no-op.
     */
    class LoadingDialog(
        context: Context,
        private val word: CharSequence,
        private val onCancel: (() -> Unit)? = null
    ) : Dialog(context, true, {
        // 发起者 cancel
        onCancel?.invoke()
    }) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.loading)
            // Touching outside won't cancel, leaving back as the user's way out.
            setCanceledOnTouchOutside(false)
            window?.setGravity(Gravity.CENTER)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            val tv = requireViewById<TextView>(R.id.loading_message)
            // An empty word hides the text view instead of leaving blank space.
            if (word.isEmpty()) {
                tv.visibility = View.GONE
            } else {
                tv.text = word
            }
        }

        override fun dismiss() {
            // Any exception thrown while dismissing is swallowed.
            kotlin.runCatching {
                super.dismiss()
            }
        }

    }
}
