package com.tencent.blackkey.helper

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import com.tencent.blackkey.component.logger.L

object DialogUtils {
    private const val TAG = "DialogUtils"
    private const val WX_PACKAGE = "com.tencent.mm"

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

    /**
     * Closes [dialog] and opens the chat app's page in the app store, so the user can install it.
     */
    @JvmStatic
    fun installWx(dialog: Dialog) {
        val context = dialog.context
        dismissSafely(dialog)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$WX_PACKAGE"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            L.error(TAG, "[installWx] no app store", e)
        }
    }
}
