package com.tencent.blackkey.backend.startup

import com.idlefish.flutterboost.FlutterBoost
import com.tencent.blackkey.backend.route.RouteManager
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L

/**
 * Sets up the Flutter host (FlutterBoost and its engine) once per process; the main activity calls
 * it after the privacy consent.
 */
object FlutterStartup {
    private const val TAG = "FlutterStartup"

    @Volatile
    private var initialized = false

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }
        val start = System.currentTimeMillis()
        FlutterBoost.instance().setup(BaseContext.get().rootContext)
        initialized = true
        // the engine runs: the routes kept until now may open
        RouteManager.init()
        StartupTracer.mark("flutter")
        L.info(TAG, "[init] engine ready in ${System.currentTimeMillis() - start}ms")
    }
}
