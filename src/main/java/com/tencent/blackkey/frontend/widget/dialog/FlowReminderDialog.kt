/*
 * Shows a three-choice prompt about using mobile data off Wi-Fi and reports the answer through
 * optional callbacks. The temporary choice calls incTempDisableTimestamp on FlowReminderManager
 * and the permanent one sets its switch to false; both queue onAllow on AsyncRunner with zero
 * delay, then dismiss. Denial goes through the overridden cancel, so any cancel() call runs
 * onDeny, not just the third button.
 */
package com.tencent.blackkey.frontend.widget.dialog

import android.content.Context
import com.tencent.blackkey.backend.network.FlowReminderManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.utils.AsyncRunner
import com.tencent.blackkey.helper.DialogUtils

class FlowReminderDialog : DoubanFMModalDialog {

    private val onAllow: (() -> Unit)?
    private val onDeny: (() -> Unit)?

    constructor(context: Context, customDialogContent: String = "", onAllow: (() -> Unit)? = null, onDeny: (() -> Unit)? = null) : super(context) {
        this.onAllow = onAllow
        this.onDeny = onDeny

        isHorizontal = false
        title = "流量提醒"
        // An empty customDialogContent, which is the default, falls back to the built-in prompt
        // text.
        content = (if (customDialogContent.isNotEmpty()) customDialogContent else "当前非 Wi-Fi 环境，是否允许使用流量？")
        button1Text = "暂时允许"
        button2Text = "总是允许"
        button3Text = "不允许"
        button1Action = {
            BaseContext.instance().getManager(FlowReminderManager::class.java).incTempDisableTimestamp()
            this@FlowReminderDialog.onAllow?.let { allow -> AsyncRunner.runDelayed(allow, 0L) }
            DialogUtils.dismissSafely(this@FlowReminderDialog)
        }
        button2Action = {
            BaseContext.instance().getManager(FlowReminderManager::class.java).switch = false
            this@FlowReminderDialog.onAllow?.let { allow -> AsyncRunner.runDelayed(allow, 0L) }
            DialogUtils.dismissSafely(this@FlowReminderDialog)
        }
        button3Action = {
            this@FlowReminderDialog.cancel()
        }
        highlightButton1 = true
    }

    override fun cancel() {
        // The base cancel runs first, so the dialog is already cancelling when onDeny is queued.
        super.cancel()
        onDeny?.let { deny -> AsyncRunner.runDelayed(deny, 0L) }
    }
}
