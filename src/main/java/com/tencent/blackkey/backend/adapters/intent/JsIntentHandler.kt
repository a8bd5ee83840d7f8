/*
 * Handles ACTION_VIEW intents whose URI scheme equals the app's configured scheme by passing the
 * URI to a JsEngine. The Single resolves true only when the engine accepts the URL. Any other
 * action, missing data, a mismatched scheme or a rejected URL resolves false. The engine is
 * created on the first matching intent and kept until onDestroy destroys it.
 */
package com.tencent.blackkey.backend.adapters.intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tencent.blackkey.backend.frameworks.jsbridge.JsBridgeConfig
import com.tencent.blackkey.backend.frameworks.jsbridge.JsEngine
import com.tencent.blackkey.common.frameworks.runtime.FrameworkRuntime
import com.tencent.blackkey.component.logger.L
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.intenthandler.contracts.IIntentHandlerInject
import io.reactivex.Single

@Injector
class JsIntentHandler : IIntentHandlerInject {
    companion object {
        private const val TAG = "JsIntentHandler"
    }

    /**
     * Stays null until a matching intent arrives, and later calls reuse it even when a different
     * activity is passed in.
     */
    private var engine: JsEngine? = null

    private fun ensureEngine(activity: Activity): JsEngine {
        if (engine == null) {
            val config = JsBridgeConfig(null, null, activity)
            engine = JsEngine(activity.applicationContext, config)
        }
        return engine!!
    }

    override fun handle(activity: Activity, intent: Intent): Single<Boolean> {
        // fromCallable defers this work until subscription and runs it on whatever scheduler the
        // subscriber chooses.
        return Single.fromCallable {
            if (intent.action == Intent.ACTION_VIEW) {
                val scheme = FrameworkRuntime.from(activity).env.scheme
                val uri = intent.data ?: return@fromCallable false
                val uriScheme = uri.scheme
                L.info(TAG, "[handleExternalCall] start handle. uri: $uri")
                if (scheme == uriScheme) {
                    val jsEngine = ensureEngine(activity)
                    if (!jsEngine.handleUrl(uri.toString(), false)) {
                        L.warn(TAG, "[handleExternalCall] can not handle")
                    } else {
                        return@fromCallable true
                    }
                } else {
                    L.info(TAG, "[handleExternalCall] invalid scheme. Only '$scheme' is supported")
                }
            }
            false
        }
    }

    override fun onDestroy() {
        // Does nothing when no matching intent ever created the engine.
        engine?.destroy()
    }

    override fun onCreate(activity: Activity) {
    }

    override fun onInjected(context: Context) {
    }
}
