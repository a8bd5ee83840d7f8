/*
 * Sets up a web engine through a fluent Builder: callers supply an Activity or Fragment, a
 * WebView, an injected script, cookie and user-agent settings, load listeners and providers, and
 * build() passes that Builder itself to a new EngineAgent. Construction creates and starts a
 * RequestDispatcher over the same Builder, so the dispatcher works from whatever the Builder
 * holds. loadUrl writes the URL onto the Builder and then hands it to the dispatcher. destroy
 * releases the dispatcher and empties the CacheManager resource and script caches.
 */
package com.lordaren.webcorelib

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.tencent.jsengine.core.BridgeEngine
import com.tencent.jsengine.runtime.WebRuntime
import com.lordaren.webcorelib.bridge.DefaultCallbackBackProvider
import com.lordaren.webcorelib.bridge.provider.CallbackBackProvider
import com.lordaren.webcorelib.useragent.UserAgentInfo
import com.lordaren.webcorelib.cookie.CookieConfig
import com.lordaren.webcorelib.store.DefaultJsStore
import com.lordaren.webcorelib.store.cache.CacheManager
import com.lordaren.webcorelib.config.DefaultWebConfigProvider
import com.lordaren.webcorelib.config.provider.WebConfigProvider
import xjs.engine.base.store.JsStore
import xjs.engine.base.log.Logger
import java.lang.ref.SoftReference

@Keep
class EngineAgent private constructor(
    private val builder: Builder
) {
    companion object {
        const val TAG = "EngineAgent"
    }

    private var dispatcher: RequestDispatcher? = RequestDispatcher(builder)

    /**
     * Runs on every build(), and the dispatcher is started here, so a new agent can take loadUrl
     * calls with no separate start step.
     */
    init {
        dispatcher = RequestDispatcher(builder)
        dispatcher?.start()
    }

    /**
     * The dispatcher is released first, then the resource and script caches are cleared through
     * CacheManager rather than through this instance.
     */
    fun destroy() {
        dispatcher?.run {
            release()
        }
        CacheManager.resourceCache().clear()
        CacheManager.scriptCache().clear()
    }

    /**
     * Forwards the URL to the Builder's BridgeEngine; when no engine is set, the null check skips
     * the call and nothing happens.
     */
    fun emitterScheme(url: String) {
        builder.engine?.handleRequestFromJs(url)
    }

    fun getRuntime(): WebRuntime? {
        return builder.runTime
    }

    fun loadUrl(url: String) {
        // The URL is written to the Builder before dispatch, so the Builder the dispatcher was
        // given holds it by the time loadUrl runs.
        builder.originalRequestUrl = url
        dispatcher?.loadUrl(url)
        Logger.log(TAG, "url:${url} dispatcher：${dispatcher}")
    }

    @Keep
    class Builder {
        internal var activity: Activity? = null
        internal var context: Context? = null
        internal var webView: WebView? = null
        /**
         * Holds a SoftReference, so the WebView can be reclaimed under memory pressure, and get()
         * may then return null.
         */
        internal var softWebView: SoftReference<WebView>? = null
        internal var fragment: Fragment? = null
        internal var scriptContent: String? = null
        internal var originalRequestUrl: String? = null
        internal var cookieConfig: CookieConfig? = null
        internal var userAgentInfoConfig: UserAgentInfo? = null
        internal var onLoadSuccListener: ((url: View, description: String) -> Unit)? = null
        internal var onLoadFailListener: ((url: View, description: String, errorCode: Int) -> Unit)? =
            null
        internal var onLoadingListener: ((url: View, description: String) -> Unit)? = null
        internal var engine: BridgeEngine? = null
        internal var runTime: WebRuntime? = null
        /**
         * Each Builder creates its own default provider and store instances, and the matching
         * setters replace them.
         */
        internal var webConfigProvider: WebConfigProvider? = DefaultWebConfigProvider()

        internal var callbackBackProvider: CallbackBackProvider? = DefaultCallbackBackProvider()
        internal var jsStore: JsStore? = DefaultJsStore()

        fun attachActivity(activity: Activity) = apply { this.activity = activity }

        fun setWebConfigProvider(webConfigProvider: WebConfigProvider) = apply {
            this.webConfigProvider = webConfigProvider
        }

        fun withContext(context: Context) = apply { this.context = context }

        fun into(webView: WebView) = apply { this.softWebView = SoftReference(webView) }

        fun attachFragment(fragment: Fragment) = apply { this.fragment = fragment }

        /**
         * A null script is accepted here and clears any script that was set earlier.
         */
        fun setInjectJsScript(script: String?) = apply { this.scriptContent = script }

        fun setCookieInfo(cookieConfig: CookieConfig) = apply { this.cookieConfig = cookieConfig }

        fun setUserAgentInfo(userAgentInfo: UserAgentInfo) =
            apply { this.userAgentInfoConfig = userAgentInfo }

        fun setOnLoadSuccListener(onLoadSucc: (url: View, description: String) -> Unit) =
            apply { this.onLoadSuccListener = onLoadSucc }

        fun setOnLoadFailListener(onLoadFail: (url: View, description: String, errorCode: Int) -> Unit) =
            apply { this.onLoadFailListener = onLoadFail }

        fun setOnLoadingListener(onLoadingListener: (url: View, description: String) -> Unit) =
            apply { this.onLoadingListener = onLoadingListener }

        fun setCallbackBridgeProvider(callbackBridgeProvider: CallbackBackProvider) =
            apply { this.callbackBackProvider = callbackBridgeProvider }

        /**
         * The agent keeps this Builder rather than a copy, so calling build twice gives two agents
         * that share and change the same configuration.
         */
        fun build() = EngineAgent(this)
    }
}
