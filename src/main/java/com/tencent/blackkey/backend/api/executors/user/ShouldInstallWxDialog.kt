package com.tencent.blackkey.backend.api.executors.user

import android.content.Context
import com.tencent.blackkey.frontend.widget.dialog.DoubanFMModalDialog
import com.tencent.blackkey.utils.DialogUtils

internal class ShouldInstallWxDialog(context: Context) : DoubanFMModalDialog(context) {

    init {
        horizontal = false
        title = ""
        content = ""
        button1Text = ""
        setButton1Action {
            DialogUtils.installWx(this@ShouldInstallWxDialog)
        }
        setHighlightButton1(true)
    }
}
