/*
 * Wires WNS into the Cyclone network builder when the manifest supplies a nonzero push WNS app id,
 * using manifest values read through delegates that resolve against the context stored by
 * onInjected. init first installs a CGI router on the adapter, honouring the CGI-enabled flag. It
 * then hands the WnsConfig setup, capture-mock settings, init and push-token registration to
 * TaskExecutor. On the calling thread it sets the WNS background flag from the current application
 * state and follows later state changes. Because every delegate reads through mContext, onInjected
 * must run before init.
 */
package com.tencent.tme.platform.push.impl

import android.content.Context
import com.tencent.blackkey.app.lifecycle.scene.SceneState
import com.tencent.blackkey.backend.frameworks.network.CycloneInitiator
import com.tencent.blackkey.common.frameworks.runtime.getRuntime
import com.tencent.qqmusicplayerprocess.network.MusicRequest
import com.tencent.tme.platform.inject.contracts.Injector
import com.tencent.tme.platform.inject.contracts.ManifestArgBooleanDelegate
import com.tencent.tme.platform.inject.contracts.ManifestArgIntDelegate
import com.tencent.tme.platform.inject.contracts.metadata
import com.tencent.blackkey.utils.AsyncRunner as TaskExecutor
import lib.cyclone.core.CycloneBuilder
import lib.cyclone.core.adapter.wns.WnsConfig
import lib.cyclone.core.cgi.router.WnsCgiRouter

@Injector
class CycloneWnsPushInitiator : CycloneInitiator {

    companion object {
        const val WNS_CAP_MOCK_ENABLED = "wns_cap_mock_enabled"
        const val WNS_CAP_MOCK_ID = "wns_cap_mock_id"
    }

    /**
     * Set only by onInjected; reading any delegated property before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    private val pushWnsAppId: Int by ManifestArgIntDelegate { mContext }
    private val pushWnsCt: Int by ManifestArgIntDelegate { mContext }
    private val wnsCgiEnabled: Boolean by ManifestArgBooleanDelegate { mContext }

    private val wnsCapMockId: Int by ManifestArgIntDelegate { mContext }
    private val wnsCapMockEnabled: Boolean by ManifestArgBooleanDelegate { mContext }

    override fun onInjected(context: Context) {
        mContext = context
    }

    override fun init(context: Context, cyclone: CycloneBuilder) {
        context.metadata.let {
            val appId: Int = pushWnsAppId
            // An app id of 0 is treated as no WNS configuration, and nothing else in init runs.
            if (appId != 0) {
                cyclone.adapter.apply {
                    // Fails with IllegalStateException if another initiator already assigned the
                    // WNS adapter, so only one initiator may own it.
                    check(wns == null) { "WnsAdapter has already been set. please check there're no other CycloneInitiator setting the `adapter.wns`!" }
                    wns = if (!wnsCgiEnabled) {
                        // CGI requests are never routed through WNS
                        object : WnsCgiRouter() {
                            override fun enable(request: MusicRequest): Boolean = false
                        }
                    } else {
                        WnsCgiRouter()
                    }
                }

                // The mock flag is read once here and captured, while the ct and mock id values
                // are read inside the posted block.
                val mock = wnsCapMockEnabled

                // The config and init sequence runs through TaskExecutor instead of inline on the
                // calling thread.
                TaskExecutor.post {
                    cyclone.adapter.wns.apply {
                        initConfig = WnsConfig().also {
                            it.appId = appId
                            it.packageName = context.packageName
                            it.ct = pushWnsCt
                            it.tag = "ANDROID_${context.packageName}"
                            it.bundleId = context.packageName
                            // capMockId stays at the WnsConfig default unless mocking is enabled.
                            if (mock) {
                                it.capMockId = wnsCapMockId
                            }
                        }
                        setCaptureEnable(mock)
                        initContext(context)

                        init()
                        registerPushToken("")
                    }
                }

                cyclone.adapter.wns.run {
                    // Initial value: background unless the state is exactly ForegroundRunning, so
                    // Initiating counts as background.
                    setWnsBackground(!context.getRuntime().tracker.applicationState.let {
                        it.value == SceneState.ForegroundRunning
                    })
                    // Keep the WNS background flag in sync with the application state
                    context.getRuntime().tracker.applicationState.changes.subscribe {
                        val background = when (it) {
                            SceneState.Initiating, SceneState.BackgroundRunning -> true
                            SceneState.ForegroundRunning -> false
                        }
                        cyclone.adapter.wns.setWnsBackground(background)
                    }
                }
            }
        }

    }

}
