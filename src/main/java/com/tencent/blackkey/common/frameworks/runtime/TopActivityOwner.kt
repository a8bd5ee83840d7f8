/*
 * Keeps a list of weak activity references, with the top one last, updated by the lifecycle
 * callbacks registered when this is constructed. Every read and write locks on the list, so
 * callers on any thread see one consistent order.
 */
package com.tencent.blackkey.common.frameworks.runtime

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Follows the activities of the app and keeps the one most recently created or resumed that is
 * not destroyed.
 */
class TopActivityOwner(application: Application) {

    private val activities = ArrayList<WeakReference<Activity>>()

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = moveToTop(activity)

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) = moveToTop(activity)

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                synchronized(activities) { activities.removeAll { it.get() == null || it.get() === activity } }
            }
        })
    }

    private fun moveToTop(activity: Activity) {
        synchronized(activities) {
            // Removing the old entry first keeps each activity in the list at most once. Cleared
            // references are also dropped on every change.
            activities.removeAll { it.get() == null || it.get() === activity }
            activities.add(WeakReference(activity))
        }
    }

    val activity: Activity?
        get() = synchronized(activities) { activities.lastOrNull()?.get() }

    fun get(): Activity? = activity

    fun currentActivity(): Activity? = activity

    fun topActivity(): Activity? = activity
}
