/*
 * Dialog in the safemode theme that shows a loading message callers can replace.
 */
package com.lordaren.component.safemode

import android.app.Dialog
import android.content.Context
import android.widget.TextView

class LoadingDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, R.style.theme_dialog) {
    
    private val tv_loading_text: TextView

    init {
        setContentView(R.layout.loading_dialog_layout)
        // The !! throws if the layout has no tv_loading_text view, so construction fails.
        tv_loading_text = findViewById<TextView>(R.id.tv_loading_text)!!
    }

    fun setLoadingText(text: String) {
        tv_loading_text.text = text
    }
}
