/*
 * Keeps an ordered list of live activities that implement PathStatistics.MediaPathNode and turns
 * it into a MediaPath on request. onCreate registers application-wide activity lifecycle
 * callbacks. Creation appends a node, each start moves it to the end, and destruction removes it,
 * so the list runs from least to most recently started. getMediaPath hands the current list to
 * MediaPath.fromItems.
 */
package com.tencent.blackkey.backend.usecases.statistics.path

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.blackkey.backend.frameworks.statistics.PathStatistics
import com.tencent.blackkey.backend.frameworks.statistics.path.MediaPath
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage
import com.tencent.tme.platform.lifecycle.contracts.NoDependency

@LifecycleAware(dependencies = [NoDependency::class], event = LifecycleStage::class)
class ActivityMediaPath : IManager {
    /**
     * The tail is the most recently created or started node; a start removes the node before
     * adding it again, so it is not duplicated.
     */
    private val list = mutableListOf<PathStatistics.MediaPathNode>()

    override fun onCreate(runtimeContext: RuntimeContext) {
        // Lifecycle callbacks can only be registered on the Application, so the application
        // context is cast to it; the cast throws if it is anything else.
        val application = runtimeContext.rootContext.applicationContext as Application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is PathStatistics.MediaPathNode) {
                    list.add(activity)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is PathStatistics.MediaPathNode) {
                    list.remove(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // Remove-then-add moves the node to the tail. Example: [A, B], then A starts again,
            // giving [B, A].
            override fun onActivityStarted(activity: Activity) {
                if (activity is PathStatistics.MediaPathNode) {
                    list.remove(activity)
                    list.add(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    override fun onDestroy(runtimeContext: RuntimeContext) {

    }

    /**
     * Reads the list at call time, so the path covers only nodes that are alive then.
     */
    fun getMediaPath(): MediaPath = MediaPath.fromItems(list)
}
