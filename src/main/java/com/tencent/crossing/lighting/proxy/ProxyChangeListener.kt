/*
 * Tracks the system HTTP proxy and caches it in gProxyInfo, which getCurrentProxy returns. start
 * registers a receiver for the proxy-change broadcast and stop unregisters it, and isStarted keeps
 * either one from running twice. On Android M and later, the proxy is read from
 * ConnectivityManager's default proxy. On older releases, it is pulled by reflection from the
 * broadcast's extras. The cache starts as NO_PROXY and keeps its last value while nothing updates
 * it.
 */
package com.tencent.crossing.lighting.proxy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.tencent.blackkey.common.reflect.MethodInvoker
import com.tencent.crossing.CrossingManager
import com.tencent.crossing.lighting.ProxyInfo

object ProxyChangeListener {
    private var isStarted = false
    private var gProxyInfo = ProxyInfo.NO_PROXY
    private val proxyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            if (intent.action == "android.intent.action.PROXY_CHANGE") {
                val cm = CrossingManager.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val proxy = cm.defaultProxy
                    // When the system reports no default proxy, gProxyInfo is left as it was.
                    if (proxy != null) {
                        gProxyInfo = ProxyInfo(1, proxy.host, proxy.port)
                    }
                } else {
                    // older releases only deliver the proxy through the broadcast extras
                    extractNewProxy(intent)?.let { gProxyInfo = it }
                }
            }
        }
    }

    private fun extractNewProxy(intent: Intent): ProxyInfo? {
        try {
            val proxyClassName: String
            val extraKey: String
            // Below Lollipop the extra is stored under "proxy" as a ProxyProperties object. From
            // Lollipop on it is an android.net.ProxyInfo under the PROXY_INFO extra key. Both are
            // read through getHost and getPort by reflection.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                proxyClassName = "android.net.ProxyProperties"
                extraKey = "proxy"
            } else {
                proxyClassName = "android.net.ProxyInfo"
                extraKey = "android.intent.extra.PROXY_INFO"
            }
            val extras = intent.extras
            // A missing extra returns null, which the receiver treats as "no change" and so keeps
            // the cached value.
            val extra = extras!!.get(extraKey) ?: return null

            val cls = Class.forName(proxyClassName)
            val hostMethod = cls.getDeclaredMethod("getHost")
            val portMethod = cls.getDeclaredMethod("getPort")

            val host = MethodInvoker.invoke(hostMethod, extra) as String
            val port = MethodInvoker.invoke(portMethod, extra) as Int
            // getPacFileUrl returns a String on KitKat and a Uri from Lollipop on, which is why
            // the casts differ. In both cases the value is only logged and never used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val pacFileUrlMethod = cls.getDeclaredMethod("getPacFileUrl")
                val pacFileUrl = MethodInvoker.invoke(pacFileUrlMethod, extra) as String
                if (!TextUtils.isEmpty(pacFileUrl)) {
                    Log.i("ProxyChangeListener", "pacFileUrl: $pacFileUrl")
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val pacFileUrlMethod = cls.getDeclaredMethod("getPacFileUrl")
                val pacFileUrl = MethodInvoker.invoke(pacFileUrlMethod, extra) as Uri
                if (Uri.EMPTY != pacFileUrl) {
                    Log.i("ProxyChangeListener", "pacFileUrl: $pacFileUrl")
                }
            }
            return when {
                !host.isBlank() && port > 0 -> {
                    ProxyInfo(1, host, port)
                }
                else -> {
                    ProxyInfo.NO_PROXY
                }
            }
        } catch (e: Exception) {
            // Any reflection, cast or missing-extras failure ends here, and the method then
            // returns NO_PROXY rather than null.
            Log.e("ProxyChangeListener", "e: $e")
        }
        return ProxyInfo.NO_PROXY
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PROXY_CHANGE")
        CrossingManager.getContext().registerReceiver(proxyReceiver, filter)
    }

    private fun unregisterReceiver() {
        CrossingManager.getContext().unregisterReceiver(proxyReceiver)
    }

    /**
     * On M and later this refreshes the cache from the system before returning. On earlier
     * releases it returns whatever the receiver last stored, or NO_PROXY if nothing has been
     * stored.
     */
    fun getCurrentProxy(): ProxyInfo? {
        val cm = CrossingManager.getContext().getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val proxy = cm.defaultProxy
            if (proxy != null) {
                gProxyInfo = ProxyInfo(1, proxy.host, proxy.port)
            }
        }
        return gProxyInfo
    }

    fun start() {
        // These guards keep the receiver registered at most once. They also stop stop() from
        // unregistering a receiver that was never registered, which would throw.
        if (isStarted) {
            return
        }
        registerReceiver()
        isStarted = true
    }

    fun stop() {
        if (!isStarted) {
            return
        }
        unregisterReceiver()
        isStarted = false
    }
}
