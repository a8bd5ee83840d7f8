package com.tencent.blackkey.app

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the app's main activity (the Flutter host) while it lives, for what has to show on it.
 */
object ActivityHelper {
    private var main: WeakReference<Activity>? = null

    @JvmStatic
    fun attach(activity: Activity) {
        main = WeakReference(activity)
    }

    /** The attached activity, or null once it is finishing or gone. */
    @JvmStatic
    fun mainActivity(): Activity? = main?.get()?.takeUnless { it.isFinishing }
}
