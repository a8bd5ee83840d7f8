package com.tencent.blackkey.backend.webview

import android.webkit.WebView
import com.tencent.blackkey.common.frameworks.runtime.BaseContext
import com.tencent.blackkey.component.logger.L
import com.tencent.blackkey.utils.AsyncRunner
import java.io.File
import java.util.Collections
import java.util.WeakHashMap

/**
 * The app's live web views (registered while they are shown) and the web view's cache. clear()
 * drops the cache: the compiled GPU cache on disk, which a change of the CPU ABI leaves unreadable,
 * and the memory and disk cache of each live web view (on the main thread).
 */
object WebViewCache {
    private const val TAG = "WebViewCache"

    private val GPU_CACHE_DIRS = arrayOf("app_webview/GPUCache", "app_webview/Default/GPUCache")

    private val views: MutableSet<WebView> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun register(view: WebView) {
        synchronized(views) {
            views.add(view)
        }
    }

    @JvmStatic
    fun unregister(view: WebView) {
        synchronized(views) {
            views.remove(view)
        }
    }

    @JvmStatic
    fun clear() {
        val live = synchronized(views) { views.toList() }
        AsyncRunner.runOnUiThread {
            live.forEach { it.clearCache(true) }
        }
        val dataDir = BaseContext.get().rootContext.applicationInfo.dataDir
        GPU_CACHE_DIRS.forEach {
            val dir = File(dataDir, it)
            if (dir.exists() && !dir.deleteRecursively()) {
                L.w(TAG, "[clear] could not delete $dir")
            }
        }
    }
}
