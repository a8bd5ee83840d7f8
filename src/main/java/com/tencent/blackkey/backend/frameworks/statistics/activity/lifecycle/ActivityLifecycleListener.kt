package com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle

import android.app.Activity
import android.content.Intent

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

    /** A result the activity received; only listeners that follow results override this. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
