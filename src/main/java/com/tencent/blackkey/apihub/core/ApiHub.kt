package com.tencent.blackkey.apihub.core

import com.tencent.blackkey.apihub.core.executor.BaseExecutor
import com.tencent.blackkey.backend.api.annotations.Executor
import com.tencent.blackkey.component.logger.L
import com.tencent.xrouter.XRouter
import com.tencent.xrouter.callback.LibraryLoader
import com.tencent.xrouter.callback.PluginFunction
import com.tencent.xrouter.callback.PluginInvoker
import com.tencent.xrouter.future.XFuture

/**
 * The API hub: each command class (a BaseExecutor that its @Executor names "namespace/method") is
 * a plugin of the router under that route, with the annotation's plugin type. A call of the route
 * (a deep link, a page) makes a new executor from the caller's scope id, the route and the call's
 * JSON parameters, and its answer goes back through the router's future. The plugins are
 * registered once the router's native libraries have loaded.
 */
object ApiHub {
    private const val TAG = "ApiHub"

    @Volatile
    private var installed = false

    @JvmStatic
    @Synchronized
    fun install(executors: List<Class<out BaseExecutor>>): Boolean {
        if (installed) {
            return true
        }
        if (!XRouter.init(LibraryLoader { names -> names.all { load(it) } })) {
            L.warn(TAG, "[install] the router's libraries did not load: no commands")
            return false
        }
        executors.forEach { register(it) }
        installed = true
        return true
    }

    private fun load(name: String): Boolean = try {
        System.loadLibrary(name)
        true
    } catch (e: UnsatisfiedLinkError) {
        L.warn(TAG, "[load] $name: ${e.message}")
        false
    }

    private fun register(executorClass: Class<out BaseExecutor>) {
        val executor = executorClass.getAnnotation(Executor::class.java)
                ?: throw IllegalArgumentException("${executorClass.name} has no @Executor")
        val route = "${executor.namespace}/${executor.method}"
        val constructor = executorClass.getConstructor(String::class.java, String::class.java, String::class.java)
        XRouter.registerPlugin(route, executor.pluginType.value, PluginFunction(PluginInvoker { context, url, params ->
            XFuture().also { constructor.newInstance(context, url, params).execute(it) }
        }))
        L.info(TAG, "[register] $route: ${executorClass.simpleName}")
    }
}
