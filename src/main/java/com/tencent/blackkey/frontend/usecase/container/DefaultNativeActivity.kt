/*
 * Base activity that forwards its lifecycle, activity-result and permission callbacks to
 * ActivityLifecycleRegistry and PermissionChecker. It also measures how long it has spent in the
 * resumed state and plays a page transition, named by the launching intent, when it finishes.
 * onCreate reads the transition before finish can use it. onResume and onPause bracket each
 * resumed interval, and onPause adds that interval to a running total.
 */
package com.tencent.blackkey.frontend.usecase.container

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import com.tencent.blackkey.core.system.permission.PermissionChecker
import com.tencent.blackkey.backend.frameworks.statistics.activity.lifecycle.ActivityLifecycleRegistry
import com.tencent.blackkey.backend.route.PageTransition
import com.tencent.blackkey.compat.ActivityCompatHelper

open class DefaultNativeActivity : AppCompatActivity() {
    /**
     * -1 means not currently resumed. onResume sets it to the current uptime, and onPause resets
     * it after adding the interval to accumulatedDuration.
     */
    private var resumeStartTime = -1L
    private var accumulatedDuration = 0L
    /**
     * Total resumed time in milliseconds, including the interval still running. Example: resumed
     * from 0 to 500, resumed again at 800 and read at 1000 gives 200 + 500 = 700.
     */
    val resumeDuration: Long get() {
        return if (resumeStartTime == -1L) {
            accumulatedDuration
        } else {
            SystemClock.uptimeMillis() - resumeStartTime + accumulatedDuration
        }
    }

    private var transitionType = PageTransition.DEFAULT

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityLifecycleRegistry.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionChecker.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityCompatHelper.fixOrientation(this)
        super.onCreate(savedInstanceState)
        ActivityLifecycleRegistry.onActivityCreated(this)
        // A missing extra falls back to DEFAULT's api value.
        transitionType = PageTransition.fromApiValue(intent.getIntExtra(KEY_PAGE_TRANSITION, PageTransition.DEFAULT.apiValue))
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26 only, a translucent or floating activity ignores a fixed-orientation request
        // instead of passing it to the framework.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCompatHelper.isTranslucentOrFloating(theme)) {
            if (ActivityCompatHelper.isFixedOrientation(requestedOrientation)) {
                return
            }
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    protected open fun applyExitTransition() {
        overridePendingTransition(transitionType.exitEnter, transitionType.exitExit)
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition must run after super.finish() so it applies to this closing
        // transition.
        applyExitTransition()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityLifecycleRegistry.onActivityDestroyed(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityLifecycleRegistry.onActivityPaused(this)

        // Relies on onResume having set resumeStartTime. Resetting it to -1 makes resumeDuration
        // report only the accumulated total until the next resume.
        accumulatedDuration += SystemClock.uptimeMillis() - resumeStartTime
        resumeStartTime = -1
    }

    override fun onResume() {
        super.onResume()
        ActivityLifecycleRegistry.onActivityResumed(this)
        resumeStartTime = SystemClock.uptimeMillis()
    }

    override fun onStart() {
        super.onStart()
        ActivityLifecycleRegistry.onActivityStarted(this)
    }

    override fun onStop() {
        super.onStop()
        ActivityLifecycleRegistry.onActivityStopped(this)
    }

    companion object {
        const val KEY_PAGE_TRANSITION = "key_page_transition"
    }
}
