/*
 * A shared callback that logs each script evaluation result.
 */
package com.tencent.jsengine.runtime

import android.webkit.ValueCallback
import lib.jsbridge.engine.util.Logger

object ScriptResultCallback: ValueCallback<String> {
    override fun onReceiveValue(value:String?) {
        Logger.i("WebRuntime", "[webLoad] callback: $value ")
    }
}
