package com.talderex.radio.utils

import android.app.Activity

object OfflineDialogUtil {
    /**
     * Every call creates a new dialog (the copyright notice), shows it at once and goes on with
     * the offline job.
     */
    fun checkCopyRight(context: Activity, iInterface: CheckOffline) {
        OfflineDialog(context).also {
            it.showDialog()
        }
        iInterface.success()
    }
}
