package com.tencent.blackkey.common.reflect

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object MethodInvoker {
    /**
     * Invokes the method on the receiver (null for a static method). What the method throws
     * reaches the caller as itself, not wrapped in an InvocationTargetException.
     */
    @JvmStatic
    fun invoke(method: Method, receiver: Any?, vararg args: Any?): Any? =
            try {
                method.invoke(receiver, *args)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
}
