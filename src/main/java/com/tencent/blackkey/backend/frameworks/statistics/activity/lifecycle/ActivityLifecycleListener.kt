package com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle

import android.app.Activity

/**
 * Told of each lifecycle step of the activities that report to ActivityLifecycleRegistry.
 */
interface ActivityLifecycleListener {
    fun onCreate(activity: Activity)

    fun onStart(activity: Activity)

    fun onResume(activity: Activity)

    fun onPause(activity: Activity)

    fun onStop(activity: Activity)

    fun onDestroy(activity: Activity)
}
