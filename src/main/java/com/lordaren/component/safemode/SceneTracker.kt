package com.lordaren.component.safemode

import android.content.Context

/**
 * Words of the safe mode screens and notification.
 */
object SceneTracker {
    /** What the safe mode notification calls the app: its label. */
    fun getSafeModeWording(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
