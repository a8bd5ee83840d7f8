/*
 * Publishes the Application as a static instance and marks the cold-startup phase and start time.
 * The container's onCreate then runs, and the "create" mark is recorded once it returns.
 */
package com.tencent.blackkey

import android.content.Context

import com.tencent.blackkey.backend.startup.StartupPhase
import com.tencent.blackkey.backend.startup.StartupManager
import com.tencent.blackkey.backend.startup.StartupTimeRecorder
import com.tencent.tme.platform.container.impl.ContainerTinkerApplication

import kotlin.jvm.JvmStatic

class DoubanFMApplication: ContainerTinkerApplication() {
    override fun onCreate() {
        // Assigned first so that code running inside super.onCreate can already read it; it is
        // null before onCreate.
        instance = this
        StartupManager.enterPhase(StartupPhase.COLD_STARTUP)
        StartupTimeRecorder.start(System.currentTimeMillis())
        super.onCreate()
        StartupTimeRecorder.mark("create")
    }

    companion object {

        /**
         * Exposed as a static for Java callers, with a private setter so only this class writes
         * it.
         */
        @JvmStatic
        var instance: Context? = null
            private set
    }
}
