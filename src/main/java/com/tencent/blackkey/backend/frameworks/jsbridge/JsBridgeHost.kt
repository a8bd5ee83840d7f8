package com.tencent.blackkey.backend.frameworks.jsbridge

import android.webkit.ValueCallback

/**
 * The view whose page the bridge answers: it runs the answer scripts (a WebView does).
 */
interface JsBridgeHost {
    fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?)
}
