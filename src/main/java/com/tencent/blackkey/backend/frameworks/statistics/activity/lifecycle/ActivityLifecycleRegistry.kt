/*
 * Passes each activity lifecycle step to the registered listeners in registration order.
 * Activities must call the matching onActivity method themselves, because nothing here hooks into
 * the platform.
 */
package com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Activities report their lifecycle steps here and every registered listener is told of them.
 * A listener may unregister itself while it is being told.
 */
object ActivityLifecycleRegistry {

    /**
     * The copy-on-write list lets a listener unregister itself during a dispatch, because forEach
     * walks the array that existed when the pass began. Listeners added or removed during a pass
     * take effect from the next one.
     */
    private val listeners = CopyOnWriteArrayList<ActivityLifecycleListener>()

    @JvmStatic
    fun register(listener: ActivityLifecycleListener) {
        // addIfAbsent ignores a second registration of the same listener, so no listener is told
        // of a step twice.
        listeners.addIfAbsent(listener)
    }

    @JvmStatic
    fun unregister(listener: ActivityLifecycleListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun onActivityCreated(activity: Activity) = listeners.forEach { it.onCreate(activity) }

    @JvmStatic
    fun onActivityStarted(activity: Activity) = listeners.forEach { it.onStart(activity) }

    @JvmStatic
    fun onActivityResumed(activity: Activity) = listeners.forEach { it.onResume(activity) }

    @JvmStatic
    fun onActivityPaused(activity: Activity) = listeners.forEach { it.onPause(activity) }

    @JvmStatic
    fun onActivityStopped(activity: Activity) = listeners.forEach { it.onStop(activity) }

    @JvmStatic
    fun onActivityDestroyed(activity: Activity) = listeners.forEach { it.onDestroy(activity) }

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) =
        listeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
}
