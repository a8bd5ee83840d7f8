/*
 * A plain native activity that tells RouteManager when it is created and when it finishes, keyed
 * by the "container_key" int extra, and reports foreground state on resume and pause.
 */
package com.tencent.blackkey.backend.route

import android.os.Bundle
import android.util.Log
import com.tencent.blackkey.frontend.usecase.container.DefaultNativeActivity

open class NativeActivity : DefaultNativeActivity(), SceneTracker {


    override fun finish() {
        super.finish()
        // A nonzero "container_request_code" means the launcher waits for a result; finishing
        // reports a null result for that code.
        var requestCode = intent.extras?.getInt("container_request_code", 0) ?: 0
        if (requestCode != 0) {
            RouteManager.instance.onRequestResult(requestCode, null)
        }
        val containerKey = intent.extras?.getInt("container_key", 0) ?: 0
        // A missing key reads as 0; it is logged but still passed to RouteManager.
        if (containerKey == 0) {
            Log.e("NativeActivity", "can not find containerKey when destroy type: ${this.javaClass}")
        }
        RouteManager.instance.onNativeContainerFinish(this, containerKey)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the intent has no extras; it falls back to 0 below.
        val containerKey = intent.extras?.getInt("container_key", 0)
        if (containerKey == 0) {
            Log.e("NativeActivity", "can not find containerKey when create type: ${this.javaClass}")
        }
        RouteManager.instance.onNativeContainerCreate(this, containerKey ?: 0)
    }

    override fun onPause() {
        super.onPause()
        RouteManager.instance.setForeground(false)
    }

    override fun onResume() {
        super.onResume()
        RouteManager.instance.setForeground(true)
    }
}
