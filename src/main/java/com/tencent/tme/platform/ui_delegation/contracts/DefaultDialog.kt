package com.tencent.tme.platform.ui_delegation.contracts

import android.content.Context

/**
 * The dialog of an error that is handled without telling the user: showing it puts nothing on
 * screen, it only records that it is showing.
 */
class DefaultDialog(val context: Context) : IDialog {
    var isShowing = false
        private set

    override fun show() {
        isShowing = true
    }

    override fun dismiss() {
        isShowing = false
    }
}
