/*
 * When the retry coroutine throws, this handler sets the manager to success, so later calls bypass
 * the queue and go direct.
 */
package com.tencent.blackkey.backend.route

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class TimeOutExceptionHandler(key: CoroutineContext.Key<*>, private val manager: RouteWithTimeOutManager) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        manager.timeOutState = RouteWithTimeOutManager.STATE_ROUTE_SUCCESS
    }
}
