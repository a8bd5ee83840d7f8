package com.tencent.blackkey.backend.frameworks.statistics.activity.foreground

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import java.lang.ref.WeakReference

/**
 * The activity in the foreground: the one resumed last and not paused since; null while the app
 * is in the background. It follows the activities from its first use on, starting from the
 * runtime's top activity.
 */
object CurrentActivity {

    private var current: WeakReference<Activity>? = null

    init {
        BaseContext.get().topActivityOwner.get()?.let { current = WeakReference(it) }
        BaseContext.get().rootContext.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (current?.get() === activity) {
                    current = null
                }
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    @JvmStatic
    fun get(): Activity? = current?.get()
}
