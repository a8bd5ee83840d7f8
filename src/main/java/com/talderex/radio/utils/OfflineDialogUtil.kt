/*
 * Creates a fresh OfflineDialog for the given activity and shows it at once.
 */
package com.talderex.radio.utils

import android.app.Activity

object OfflineDialogUtil {
    fun checkCopyRight(context: Activity, iInterface: CheckOffline) {
        OfflineDialog(context).also {
            it.showDialog()
        }
    }
}
