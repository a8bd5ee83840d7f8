package com.tencent.blackkey.common.utils

import java.net.InetAddress
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Looks up the address a host name stands for, without waiting long. */
object HostResolver {
    private val lookups = Executors.newCachedThreadPool { r -> Thread(r, "HostResolver").apply { isDaemon = true } }

    /** The host's address, or "" when it is not known within timeoutMs milliseconds. */
    @JvmStatic
    fun resolve(host: String, timeoutMs: Long): String = try {
        lookups.submit(Callable { InetAddress.getByName(host).hostAddress ?: "" }).get(timeoutMs, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
        ""
    }
}
