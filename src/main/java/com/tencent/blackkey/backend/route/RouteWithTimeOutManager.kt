/*
 * Queues route calls and sends them through XRouter once a short start-up window ends, after which
 * calls go to XRouter straight away. timeOutState is shared by addCall, the retry coroutine,
 * onDestroy and TimeOutExceptionHandler. It moves from NONE to PROCESS when the first call is
 * queued, then to SUCCESS. While PROCESS holds, a background loop resends the whole queue every
 * STEP ms. An entry leaves the queue only when its XRouter result arrives.
 */
package com.tencent.blackkey.backend.route

import com.tencent.blackkey.common.frameworks.moduler.IManager
import com.tencent.blackkey.common.frameworks.runtime.RuntimeContext
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent
import com.tencent.xrouter.XRouter
import com.tencent.xrouter.callback.PluginCallback
import com.tencent.xrouter.callback.PluginResultListener
import com.tencent.xrouter.log.Log
import java.util.Collections
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RouteWithTimeOutManager : IManager {

    /**
     * An entry stays here until its result arrives, so it can be sent again on each retry tick
     * before then.
     */
    private val routeDataList = Collections.synchronizedList(mutableListOf<RouteData>())

    override fun onLifeCycle(event: LifecycleEvent) {
        super.onLifeCycle(event)
    }

    override fun onCreate(runtime: RuntimeContext) {

    }

    override fun onDestroy(runtime: RuntimeContext) {
        // Setting success ends the retry loop at its next condition check and sends later addCall
        // calls direct.
        timeOutState = STATE_ROUTE_SUCCESS
    }

    /**
     * Goes NONE to PROCESS only in processCalling, then to SUCCESS on an empty queue, the tick
     * limit, destroy or a coroutine exception; nothing sets it back.
     */
    @Volatile
    internal var timeOutState = STATE_ROUTE_NONE

    private fun directCall(uri: String, param: String?, callback: (type: String, route: String, result: String) -> Unit) {
        XRouter.call("", uri, param, PluginCallback(object : PluginResultListener {
            override fun onResult(type: String, route: String, result: String) {
                callback(type, route, result)
                Log.i(TAG, "state: direct, call: $route, $param, ${routeDataList.size}")
            }
        }))
    }

    /**
     * Synchronized so that two callers seeing NONE launch only one loop; in PROCESS it does
     * nothing and the new entry waits for the next tick.
     */
    @Synchronized
    private fun processCalling() {
        when (timeOutState) {
            STATE_ROUTE_NONE -> {
                timeOutState = STATE_ROUTE_PROCESS
                // Retry the queued calls every STEP ms, at most TIMES times, until the queue drains.
                GlobalScope.launch(TimeOutExceptionHandler(CoroutineExceptionHandler.Key, this)) {
                    var times = 0
                    // The check runs before the increment, so ticks run for times 0 to 4: at most
                    // five ticks, about 4000 ms.
                    while (timeOutState == STATE_ROUTE_PROCESS && times++ < TIMES) {
                        delay(STEP)
                        if (routeDataList.isNotEmpty()) {
                            // Each tick resends every entry still queued, including ones sent on
                            // earlier ticks with no result yet.
                            processRouteDataList { routeData ->
                                XRouter.call("", routeData.uri, routeData.param, PluginCallback(object : PluginResultListener {
                                    override fun onResult(type: String, route: String, result: String) {
                                        routeData.callback.invoke(type, route, result)
                                        routeDataList.remove(routeData)
                                        Log.i(TAG, "state: process, call: ${routeData.uri}, ${routeData.param}, ${routeDataList.size}")
                                    }
                                }))
                            }
                        } else {
                            // An empty queue means success, and the loop exits at its next check.
                            timeOutState = STATE_ROUTE_SUCCESS
                        }
                    }
                    // After the last tick the state becomes success even if entries remain.
                    timeOutState = STATE_ROUTE_SUCCESS
                }
            }
            // Reached when addCall saw a non-success state that changed before this method ran;
            // the queue is then flushed once.
            STATE_ROUTE_SUCCESS -> {
                processRouteDataList { routeData ->
                    XRouter.call("", routeData.uri, routeData.param, PluginCallback(object : PluginResultListener {
                        override fun onResult(type: String, route: String, result: String) {
                            routeData.callback.invoke(type, route, result)
                            routeDataList.remove(routeData)
                            Log.i(TAG, "state: success, call: ${routeData.uri}, ${routeData.param}, ${routeDataList.size}")
                        }
                    }))
                }

            }
        }
    }

    private fun processRouteDataList(callback: (routeData: RouteData) -> Unit) {
        // Iterating a synchronizedList needs its lock held by hand; adds and removes from other
        // threads wait until the pass ends.
        synchronized(routeDataList) {
            routeDataList.forEach {
                callback.invoke(it)
            }
        }
    }

    /**
     * Any exception from queuing or sending is swallowed, so the caller's callback may never run.
     */
    fun addCall(url: String, params: String?, callback: (type: String, route: String, result: String) -> Unit) {
        try {
            when (timeOutState) {
                STATE_ROUTE_SUCCESS -> directCall(url, params, callback)
                else -> {
                    val routeData = RouteData(url, params, callback)
                    // The pending queue is capped; further calls are dropped.
                    if (routeDataList.size > 30) {
                        return
                    }
                    routeDataList.add(routeData)
                    processCalling()
                }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        const val TAG = "RouteWithTimeOutManager"
        internal const val STATE_ROUTE_NONE = 1
        internal const val STATE_ROUTE_PROCESS = 2
        internal const val STATE_ROUTE_SUCCESS = 3
        /**
         * TIMES ticks of STEP ms bound how long PROCESS can last.
         */
        private const val TIMES = 5L
        private const val STEP = 800L
    }
}
