/*
 * Context extensions that look up implementations through one lazily built InjectProvider, then
 * call onInjected with the context on what they return. The provider is created by reflection on
 * first use and cached in a file-level variable shared by every caller. injectOne demands exactly
 * one implementation, injectOneOr falls back to a factory, and inject hands back the whole list
 * after notifying each entry.
 */
package com.tencent.tme.platform.inject.contracts

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

@Suppress("UNCHECKED_CAST")
inline fun <reified T : IInject> Context.injectOneOr(function: () -> T): T {
    val injectProvider = ensureInjectProvider()
    val inject = injectProvider.getInjector(T::class.java)
    // Zero matches or several matches both fall through to the factory, and the factory's result
    // is also passed to onInjected.
    return if(inject.size == 1) {
        inject.first()
    } else {
        function()
    }.apply {
        onInjected(this@injectOneOr)
    }
}

val Context.metadata: Bundle
    get() {
        // Gives Bundle.EMPTY when the manifest declares no meta-data, so the getter does not
        // return null.
        return packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        ).metaData ?: Bundle.EMPTY
    }

inline fun <reified T : IInjectMulti> Context.inject(): List<T> {
    val injectProvider = ensureInjectProvider()
    val injector = injectProvider.getInjector(T::class.java)
    injector.forEach {
        it.onInjected(this)
    }
    return injector
}

private var injectProvider: InjectProvider? = null
fun Context.ensureInjectProvider(): InjectProvider {
    return this.apply {
        synchronized(this) {
            if (injectProvider == null) {
                // the provider implementation is expected at "<packageName>.Hologram"
                injectProvider =
                    Class.forName(packageName + ".Hologram").newInstance() as InjectProvider
            }
        }
    }.let {
        injectProvider!!
    }
}

@JvmName("ensureInjectProviderOf")
fun ensureInjectProvider(context: Context): InjectProvider = context.ensureInjectProvider()

@Suppress("UNCHECKED_CAST")
inline fun <reified T : IInjectOne> Context.injectOne(): T {
    val injectProvider = ensureInjectProvider()
    val inject = injectProvider.getInjector(T::class.java)
    // Any count other than one, zero or several, throws, and the message lists the classes that
    // were found.
    if (inject.size != 1) {
        throw IllegalArgumentException(
            "需要实现" + T::class.java.toString() + ".并且加上注解" + Injector::class + "已发现的实现: " + inject.joinToString(
                separator = ","
            ) {
                it.javaClass.toString()
            }
        )
    }
    return inject.first().apply {
        onInjected(this@injectOne)
    }
}
