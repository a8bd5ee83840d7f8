/*
 * Resolves a Context to its process's RuntimeContext. A context that is already the runtime is
 * returned as it is; any other context is looked up through its application context, which must
 * implement IModularContextProvider. The get, of, getRuntime, runtime and remoteContext entry
 * points all delegate to from.
 */
package com.tencent.blackkey.common.frameworks.runtime

import android.content.Context

/**
 * Finds the runtime of any Context of the app.
 */
object FrameworkRuntime {
    @JvmStatic
    fun from(context: Context): RuntimeContext {
        if (context is RuntimeContext) {
            return context
        }
        // An Application without IModularContextProvider fails here with IllegalArgumentException
        // instead of giving null.
        val provider = context.applicationContext as? IModularContextProvider
                ?: throw IllegalArgumentException("${context.applicationContext::class.java} must implements IModularContextProvider")
        return provider.modularContext
    }

    @JvmStatic
    fun get(context: Context): RuntimeContext = from(context)

    @JvmStatic
    fun of(context: Context): RuntimeContext = from(context)
}

typealias RuntimeContexts = FrameworkRuntime

fun Context.getRuntime(): RuntimeContext = FrameworkRuntime.from(this)

val Context.runtime: RuntimeContext
    @JvmName("runtimeOf") get() = FrameworkRuntime.from(this)

/**
 * The runtime whose getRemoteManager reaches the managers of the other process.
 */
fun remoteContext(context: Context): RuntimeContext = FrameworkRuntime.from(context)
