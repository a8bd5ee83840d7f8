/*
 * Runs script in a WebView. A null view makes the call do nothing.
 */
package com.tencent.jsengine.runtime

import android.app.Activity
import android.os.Build
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import lib.jsbridge.engine.util.Logger

/**
 * WebView 的运行时，通过 WebView 执行 js 代码
 */

@Keep
class WebRuntime(webView: WebView?, activity: Activity? = null, fragment: Fragment? = null) :
    BaseEngineRuntime<WebView>(webView, activity, fragment) {

    override fun webLoad(webView: WebView?, script: String) {
        Logger.i(TAG, "[webLoad] script:$script webView :${view?.hashCode() ?: 0} isAttach:${view?.isAttachedToWindow} isActive:${view?.isActivated}")
        webView?.let { wb->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                wb.loadUrl(script);
            } else {
                Logger.i(TAG, "[webLoad] evaluateJavascript")
                wb.evaluateJavascript(script, ScriptResultCallback)
            }
        }
    }

    companion object {
        const val TAG = "WebRuntime"
    }
}
