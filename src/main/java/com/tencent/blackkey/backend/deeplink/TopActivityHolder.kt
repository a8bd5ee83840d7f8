package com.tencent.blackkey.backend.deeplink

import android.app.Activity
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleListener
import java.lang.ref.WeakReference

/**
 * Holds the activity that was created or resumed last among those reporting to the
 * ActivityLifecycleRegistry while it is registered, until that activity is destroyed.
 */
object TopActivityHolder : ActivityLifecycleListener {

    private var top: WeakReference<Activity>? = null

    @JvmStatic
    fun get(): Activity? = top?.get()

    override fun onCreate(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onStart(activity: Activity) {}

    override fun onResume(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onPause(activity: Activity) {}

    override fun onStop(activity: Activity) {}

    override fun onDestroy(activity: Activity) {
        if (top?.get() === activity) {
            top = null
        }
    }
}
