package com.tencent.tme.platform.permission

import android.app.Activity
import android.view.View
import java.io.Serializable

/**
 * A permission as the guide screen shows it: it draws the guide and calls finish when done.
 */
interface IPermission : Serializable {
    fun createView(activity: Activity, finish: () -> Unit): View
}
