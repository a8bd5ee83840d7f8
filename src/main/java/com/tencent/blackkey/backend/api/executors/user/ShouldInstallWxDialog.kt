/*
 * Builds a vertical modal dialog whose single highlighted button passes this dialog to
 * DialogUtils.installWx.
 */
package com.tencent.blackkey.backend.api.executors.user

import android.content.Context
import com.tencent.blackkey.frontend.widget.dialog.DoubanFMModalDialog
import com.tencent.blackkey.helper.DialogUtils

internal class ShouldInstallWxDialog(context: Context) : DoubanFMModalDialog(context) {

    init {
        isHorizontal = false
        title = ""
        content = ""
        button1Text = ""
        button1Action = {
            DialogUtils.installWx(this@ShouldInstallWxDialog)
        }
        highlightButton1 = true
    }
}
