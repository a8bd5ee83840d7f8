package com.tencent.blackkey.helper

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import com.tencent.blackkey.component.logger.L

object DialogUtils {
    private const val TAG = "DialogUtils"

    /**
     * Dismisses [dialog] unless its activity is already finishing or gone (dismissing then would
     * throw); a failure is only logged.
     */
    @JvmStatic
    fun dismissSafely(dialog: Dialog?) {
        if (dialog == null || !dialog.isShowing) {
            return
        }
        var context = dialog.context
        while (context is ContextWrapper && context !is Activity) {
            context = context.baseContext
        }
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            return
        }
        try {
            dialog.dismiss()
        } catch (e: Exception) {
            L.error(TAG, "[dismissSafely] $dialog", e)
        }
    }
}
