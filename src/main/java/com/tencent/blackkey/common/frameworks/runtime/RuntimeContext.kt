package com.tencent.blackkey.common.frameworks.runtime

import android.app.Application
import com.tencent.blackkey.backend.frameworks.statistics.ITracker
import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.utils.CallbackRegistry
import com.tencent.blackkey.data.storage.TrackerDatabase
import com.tencent.tme.platform.lifecycle.contracts.LifecycleDispatcher
import io.reactivex.Single

/**
 * The runtime of one process: its managers, configs, environment and lifecycle dispatcher.
 */
interface RuntimeContext {
    val rootContext: Application

    val processInfo: ProcessInfo

    val env: AppEnv

    val managerLoadInterceptors: CallbackRegistry<ManagerLoadInterceptor>

    val lifecycleDispatcher: LifecycleDispatcher

    val topActivityOwner: TopActivityOwner

    val storage: TrackerDatabase

    val debugger: IDebugger

    val tracker: ITracker

    val appInstallInfo: AppInstallInfo

    /**
     * The manager of this process, created on first use.
     */
    fun <T : IManager> getManager(c: Class<T>): T

    /**
     * The manager as the process that hosts it hands it out; the local one where this process
     * hosts it.
     */
    fun <T : IManager> getRemoteManager(c: Class<T>): Single<T>

    fun <T : IManager> peekManager(c: Class<T>): T?

    fun <T : IManager> destroyManager(c: Class<T>)

    fun <T> getConfig(clazz: Class<T>, function: (() -> T)? = null): T

    interface ManagerLoadInterceptor {
        /**
         * A non-null Throwable refuses the load and is thrown to the caller of getManager.
         */
        fun <T : IManager> intercept(clazz: Class<T>): Throwable?
    }

    interface ManagerFactory {
        fun <T : IManager> createManager(c: Class<T>, context: RuntimeContext): T?

        /**
         * Null when no other process hosts the manager.
         */
        fun <T : IManager> createRemoteManager(c: Class<T>, context: RuntimeContext): Single<T>?
    }
}

typealias ModularContext = RuntimeContext
